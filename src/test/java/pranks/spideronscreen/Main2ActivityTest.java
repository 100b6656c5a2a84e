/*
 * Drives Main2Activity under Robolectric the way a user would, then checks the effects the screen
 * leaves behind: values in several SharedPreferences files, alarms held by AlarmManager, started
 * activities and services, and toasts. Every helper idles the main looper after acting, so work
 * that the screen posts has run before any assert. Many views are read as static fields of
 * Main2Activity, so a second open() in one test replaces what those fields point at. The
 * "hrdy"/"state7" flag is read as the screen's record of whether the prank is running.
 */
package pranks.spideronscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    /**
     * The same Application the activity uses, so preferences and system services read here are the
     * ones the screen wrote.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Main2Activity open() {
        // setup() runs create, start and resume. The overlay-permission request is started during
        // this, which is why several tests drain one started activity first.
        Main2Activity screen = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Spinner selection callbacks can be delivered through the message queue, so the looper is
     * idled before the caller reads state that depends on the unit.
     */
    private void pickUnit(android.widget.Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The dialog field is read after tapping timeText, so the tap must come first. Clicking the
     * positive button is what fires the screen's time-set listener; updateTime alone does not.
     */
    private void pickTime(Main2Activity screen, int hour, int minute) {
        tap(screen.timeText);
        screen.timePickerDialog.updateTime(hour, minute);
        tap(screen.timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Keeps the current time of day. Callers that compare exact trigger times zero the fields
     * themselves. Calendar.MONTH is zero-based, matching what DatePickerDialog.updateDate expects.
     */
    private Calendar pickDay(Main2Activity screen, int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        tap(screen.dateText);
        screen.datePickerDialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(screen.datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return day;
    }

    private boolean state7() {
        // A missing key reads as false, the same as "not running".
        return app.getSharedPreferences("hrdy", 0).getBoolean("state7", false);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /**
     * Seeds every preference file the screen reads, then expects each view to mirror it. "nameKey"
     * shows in closeCountInput, "emailKey" in startCountInput, "spinnerSelection1",
     * "spinnerSelection3" and "spinnerSelection" set the close-unit, start-unit and percentage
     * spinners, and "state7" true makes the stop button visible.
     */
    @Test
    public void opensWithSavedSettingsAndAsksForOverlayPermission() {
        app.getSharedPreferences("mypref", 0).edit().putString("nameKey", "15").putString("emailKey", "30").commit();
        app.getSharedPreferences("Options", 0).edit().putInt("spinnerSelection1", 1)
                .putInt("spinnerSelection3", 2).putInt("spinnerSelection", 9).commit();
        app.getSharedPreferences("unlock", 0).edit().putBoolean("state_unlock", true).commit();
        app.getSharedPreferences("at", 0).edit().putBoolean("at1", false).commit();
        app.getSharedPreferences("com.example.myapp", 0).edit().putBoolean("state", false).commit();
        app.getSharedPreferences("hrdy", 0).edit().putBoolean("state7", true).commit();

        Main2Activity screen = open();

        assertEquals("15", Main2Activity.closeCountInput.getText().toString());
        assertEquals("30", Main2Activity.startCountInput.getText().toString());
        assertEquals(1, Main2Activity.closeUnitSpinner.getSelectedItemPosition());
        assertEquals(2, screen.startUnitSpinner.getSelectedItemPosition());
        assertEquals(9, Main2Activity.percentageSpinner.getSelectedItemPosition());
        assertTrue(screen.unlockRadio.isChecked());
        assertFalse(screen.atTimeRadio.isChecked() || screen.afterRadio.isChecked());
        assertFalse(Main2Activity.enableSwitch.isChecked());
        assertEquals(View.VISIBLE, Main2Activity.stopAntsButton.getVisibility());
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:pranks.spideronscreen", asked.getDataString());
    }

    @Test
    public void startAfterDelaySchedulesMyServiceInEachUnitAndCloses() {
        // Position 0 is seconds, 1 minutes and 2 hours. For example, unit 1 with "5" expects 5 ×
        // 60,000 = 300,000 ms after the tap.
        String[] counts = {"30", "5", "2"};
        long[] unitMs = {1000L, 60 * 1000L, 3600 * 1000L};
        for (int unit = 0; unit < 3; unit++) {
            // Cleared on each pass, because a tap while "state7" is true stops the prank instead
            // of scheduling it.
            app.getSharedPreferences("hrdy", 0).edit().putBoolean("state7", false).commit();
            Main2Activity screen = open();
            tap(screen.afterRadio);
            pickUnit(screen.startUnitSpinner, unit);
            Main2Activity.startCountInput.setText(counts[unit]);
            Main2Activity.closeCountInput.setText("10");
            // The trigger time is bracketed between the clock before the tap and the clock after
            // the asserts, because the screen reads the clock itself.
            long before = System.currentTimeMillis();
            tap(Main2Activity.showAntsButton);

            assertTrue(state7());
            assertEquals(View.VISIBLE, Main2Activity.stopAntsButton.getVisibility());
            assertTrue(screen.isFinishing());
            ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
            long delay = Integer.parseInt(counts[unit]) * unitMs[unit];
            assertTrue(alarm.triggerAtTime >= before + delay && alarm.triggerAtTime <= System.currentTimeMillis() + delay);
            // The alarm's PendingIntent must target MyService with its start action, not an
            // activity.
            Intent started = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(MyService.class.getName(), started.getComponent().getClassName());
            assertEquals("com.truiton.foregroundservice.action.startforeground", started.getAction());
        }
    }

    @Test
    public void countsOutOfRangeAreClearedWhileTypingAndEmptyOnesRefused() {
        Main2Activity screen = open();
        tap(screen.afterRadio);
        // Each row holds one over the limit, the limit itself, and the toast shown. For seconds,
        // "601" is cleared with the toast while "600" stays, so the bounds are inclusive.
        String[][] cases = {{"601", "600", "Delay seconds amount must be between 0-600 Second"},
                {"61", "60", "Delay minutes amount must be between 0-60 Minute"},
                {"25", "24", "Delay hours amount must be between 0-24 Hours"}};
        for (int unit = 0; unit < 3; unit++) {
            pickUnit(screen.startUnitSpinner, unit);
            Main2Activity.startCountInput.setText(cases[unit][0]);
            assertEquals("", Main2Activity.startCountInput.getText().toString());
            assertEquals(cases[unit][2], ShadowToast.getTextOfLatestToast());
            Main2Activity.startCountInput.setText(cases[unit][1]);
            assertEquals(cases[unit][1], Main2Activity.startCountInput.getText().toString());
        }
        // A close count of "0" in seconds is cleared while typing, and close unit 3 disables the
        // count field altogether.
        pickUnit(Main2Activity.closeUnitSpinner, 0);
        Main2Activity.closeCountInput.setText("0");
        assertEquals("", Main2Activity.closeCountInput.getText().toString());
        pickUnit(Main2Activity.closeUnitSpinner, 3);
        assertFalse(Main2Activity.closeCountInput.isEnabled());

        // An empty start count with minutes selected is refused on the tap with the minutes
        // message. Nothing is written, scheduled or finished.
        pickUnit(screen.startUnitSpinner, 1);
        Main2Activity.startCountInput.setText("");
        Main2Activity.closeCountInput.setText("10");
        tap(Main2Activity.showAntsButton);
        assertEquals("Delay minutes amount must be between 0-60 Minute", ShadowToast.getTextOfLatestToast());
        assertFalse(state7());
        assertEquals(View.INVISIBLE, Main2Activity.stopAntsButton.getVisibility());
        assertTrue(alarms().isEmpty());
        assertFalse(screen.isFinishing());
        // Drains the permission request from open(), so the null below proves the second tap
        // started nothing.
        shadowOf(screen).getNextStartedActivity();
        tap(Main2Activity.showAntsButton);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(state7());
    }

    @Test
    public void pickedTimeAndDateScheduleAndEarlierOnesAreRefused() {
        Main2Activity screen = open();
        // 00:00 today is already past, so it is refused. The next steps show the picked hour and
        // minute are still kept.
        pickTime(screen, 0, 0);
        assertEquals("Cannot set previous Time", ShadowToast.getTextOfLatestToast());
        assertFalse(state7());
        assertTrue(alarms().isEmpty());

        pickDay(screen, -1);
        assertEquals("Cannot set previous Date", ShadowToast.getTextOfLatestToast());
        assertFalse(state7());

        // Tomorrow's date is accepted at once and schedules an alarm using the 00:00 picked
        // earlier, so the trigger is tomorrow at exactly midnight.
        Calendar day = pickDay(screen, 1);
        assertTrue(state7());
        assertEquals(screen.formatDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)),
                screen.dateText.getText().toString());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertEquals(day.getTimeInMillis(), alarms().get(0).triggerAtTime);

        // A new time replaces the alarm rather than adding one, which leaves one alarm at 23:59
        // tomorrow, shown in 12-hour form.
        pickTime(screen, 23, 59);
        assertEquals("11:59 PM", screen.timeText.getText().toString());
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        assertEquals(1, alarms().size());
        assertEquals(day.getTimeInMillis(), alarms().get(0).triggerAtTime);
    }

    @Test
    public void showAtWithNothingPickedSchedulesTheShownDateAndTime() {
        Main2Activity screen = open();
        tap(Main2Activity.showAntsButton);
        // The pattern matches the two labels joined by a space, so only minute precision is
        // compared.
        assertEquals(screen.dateText.getText() + " " + screen.timeText.getText(),
                new SimpleDateFormat("d MMM yyyy h:mm a").format(new Date(alarms().get(0).triggerAtTime)));
    }

    @Test
    public void showWhileRunningStopsAndCancelsAlarmsThenShowAtSchedulesThePickedTime() {
        // The first screen starts a delayed run, so "state7" is true and one alarm exists before
        // the second screen opens.
        Main2Activity first = open();
        tap(first.afterRadio);
        Main2Activity.startCountInput.setText("5");
        Main2Activity.closeCountInput.setText("10");
        tap(Main2Activity.showAntsButton);

        Main2Activity screen = open();
        Calendar at = pickDay(screen, 1);
        pickTime(screen, 23, 59);
        tap(screen.atTimeRadio);
        // One alarm from the delayed run plus one for the picked date and time.
        assertEquals(2, alarms().size());

        // A tap while running stops the prank. It starts StopService, hides the stop button and
        // cancels every alarm, both alarms included.
        tap(Main2Activity.showAntsButton);
        assertFalse(state7());
        assertEquals(StopService.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.INVISIBLE, Main2Activity.stopAntsButton.getVisibility());
        assertTrue(alarms().isEmpty());

        // The next tap starts again in at-time mode and schedules only the picked tomorrow 23:59.
        tap(Main2Activity.showAntsButton);
        assertTrue(state7());
        assertEquals(1, alarms().size());
        Calendar scheduled = Calendar.getInstance();
        scheduled.setTimeInMillis(alarms().get(0).triggerAtTime);
        assertEquals(at.get(Calendar.DAY_OF_YEAR), scheduled.get(Calendar.DAY_OF_YEAR));
        assertEquals(23, scheduled.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, scheduled.get(Calendar.MINUTE));
    }

    @Test
    public void showWithUnlockStartsUnlockServiceAndOtherwiseStopsIt() {
        Main2Activity screen = open();
        // With unlock chosen, the tap starts UnlockService instead of scheduling anything.
        tap(screen.unlockRadio);
        tap(Main2Activity.showAntsButton);
        assertEquals(UnlockService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // This tap stops the running prank. Choosing after-delay and tapping again then stops
        // UnlockService.
        tap(Main2Activity.showAntsButton);
        tap(screen.afterRadio);
        Main2Activity.startCountInput.setText("5");
        tap(Main2Activity.showAntsButton);
        assertEquals(UnlockService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void shareOpensAChooserOrTellsThereIsNoAppAndRateOpensTheStorePage() {
        Main2Activity screen = open();
        // Drains the permission request so the next started activity is the share chooser.
        shadowOf(screen).getNextStartedActivity();
        tap(screen.findViewById(R.id.share2));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_string), share.getStringExtra(Intent.EXTRA_TEXT));

        // From here Robolectric fails startActivity for intents that no installed activity
        // resolves, and the screen answers that failure with the toast checked below.
        shadowOf(app).checkActivities(true);
        tap(screen.findViewById(R.id.share2));
        assertEquals("There is no share app installed in your phone.", ShadowToast.getTextOfLatestToast());

        // Turned off again so the rate tap's view intent is recorded.
        shadowOf(app).checkActivities(false);
        tap(screen.findViewById(R.id.rate2));
        assertEquals("https://play.google.com/store/apps/details?id=pranks.spideronscreen",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
