/*
 * Starts MyService through a ServiceController the way the system would, then checks the results:
 * the overlay in the WindowManager, the animation, the foreground notification and the close
 * alarm. These follow the preference values each test writes first. The service reads the same
 * "mypref" and "Options" files that Main2Activity fills. The last test builds Main2Activity first,
 * because the service's teardown updates that screen's static views and starts an activity from
 * it.
 */
package pranks.spideronscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    /**
     * Shared with StopAndStartPathsTest, which starts the service with the same action.
     */
    static final String START = "com.truiton.foregroundservice.action.startforeground";
    private final Application app = RuntimeEnvironment.getApplication();

    private ServiceController<MyService> start() {
        // create() then startCommand(flags 0, startId 1) mirrors a first startService call.
        return Robolectric.buildService(MyService.class, new Intent(app, MyService.class).setAction(START))
                .create().startCommand(0, 1);
    }

    private List<View> overlays() {
        // Robolectric's window manager records views added and removed, so membership shows
        // whether the overlay is on screen.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /**
     * The count goes to "mypref"/"nameKey" and the unit position to "Options"/"spinnerSelection1",
     * the keys the close timer reads.
     */
    private void closeAfter(String count, int unit) {
        app.getSharedPreferences("mypref", 0).edit().putString("nameKey", count).commit();
        app.getSharedPreferences("Options", 0).edit().putInt("spinnerSelection1", unit).commit();
    }

    @Test
    public void startLaysTheRunningSpiderOverTheScreenWithItsNotification() {
        // Percentage position 9 is expected to give alpha 0.5.
        app.getSharedPreferences("Options", 0).edit().putInt("spinnerSelection", 9).commit();
        MyService service = start().get();

        assertTrue(overlays().contains(service.layout));
        assertTrue(((AnimationDrawable) service.spiderImage.getBackground()).isRunning());
        assertEquals(0.5f, service.layout.getAlpha(), 0.001f);
        // The notification id, text, icon and tap target are all fixed, and tapping the
        // notification opens StopNotify.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Spider on screen", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tap here to remove Spider", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notif_icon, notification.getSmallIcon().getResId());
        assertEquals(StopNotify.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alphaFollowsThePercentageAndTheSwitchChoosesTheIcon() {
        app.getSharedPreferences("Options", 0).edit().putInt("spinnerSelection", 0).commit();
        // With "state" false the small icon is the transparent color resource instead of
        // notif_icon.
        app.getSharedPreferences("com.example.myapp", 0).edit().putBoolean("state", false).commit();
        MyService service = start().get();
        // Position 0 gives alpha 0.05. With the key removed below, the default gives full opacity.
        assertEquals(0.05f, service.layout.getAlpha(), 0.001f);
        assertEquals(android.R.color.transparent,
                shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());

        app.getSharedPreferences("Options", 0).edit().remove("spinnerSelection").commit();
        assertEquals(1.0f, start().get().layout.getAlpha(), 0.001f);
    }

    @Test
    public void closeTimerFollowsItsUnitAndOpensTheStopScreen() {
        long[] unitMs = {1000L, 60 * 1000L, 3600 * 1000L};
        for (int unit = 0; unit < 3; unit++) {
            // A count of "2" in each unit. For example, hours expects 2 × 3,600,000 = 7,200,000 ms
            // from start.
            closeAfter("2", unit);
            long before = System.currentTimeMillis();
            start();
            assertEquals(1, alarms().size());
            ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
            assertTrue(alarm.triggerAtTime >= before + 2 * unitMs[unit]
                    && alarm.triggerAtTime <= System.currentTimeMillis() + 2 * unitMs[unit]);
            assertEquals(Stop_Service_open_Activity.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            // Cancelled so that the next pass sees exactly one alarm.
            app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        }

        // Unit position 3 means no close timer, so no alarm is set.
        closeAfter("2", 3);
        start();
        assertTrue(alarms().isEmpty());

        // An empty count makes the service stop itself without scheduling anything.
        closeAfter("", 0);
        start();
        assertEquals(MyService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void stopActionEndsTheServiceAndDestroyClearsEverythingAndTellsTheSettingsScreen() {
        // Builds the settings screen so its static views exist when the service is destroyed. The
        // permission request it starts is drained.
        Main2Activity settings = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(settings).getNextStartedActivity();
        app.getSharedPreferences("hrdy", 0).edit().putBoolean("state7", true).commit();
        // Marks the screen's shared running flag, which the teardown is expected to clear through
        // the stop button and "state7".
        Main2Activity.actionRunning[0] = true;
        Main2Activity.stopAntsButton.setVisibility(View.VISIBLE);
        closeAfter("2", 3);
        ServiceController<MyService> controller = start();

        // A second command with the stop action ends the foreground state and calls stopSelf.
        // Destruction only happens when the controller destroys the service.
        controller.withIntent(new Intent(app, MyService.class)
                .setAction("com.truiton.foregroundservice.action.stopforeground")).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());

        controller.destroy();
        // Idled because the teardown's effects on the settings screen run through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(overlays().contains(controller.get().layout));
        assertEquals(0, shadowOf(app.getSystemService(android.app.NotificationManager.class)).size());
        assertFalse(app.getSharedPreferences("hrdy", 0).getBoolean("state7", true));
        assertEquals(View.INVISIBLE, Main2Activity.stopAntsButton.getVisibility());
        assertEquals(StopService.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
