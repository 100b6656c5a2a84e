/*
 * Lets the user choose how the spider overlay starts and then start or stop it. It can start on
 * unlock, at a picked date and time, or after a delay in seconds, minutes or hours, and it also
 * takes a close delay and a percentage. The unlock mode starts UnlockService. The timed modes set
 * an AlarmManager alarm that starts MyService: request code 1 for the picked time and 234324243
 * for the delay. The shared running flag is state7 in the "hrdy" file, mirrored in memory by
 * actionRunning. It is set by the show button and the pickers, and cleared by refused input, the
 * stop branch and the broadcast receiver. Choices persist across launches in several small
 * preference files, which onCreate reads back after binding the views.
 */
package pranks.spideronscreen;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Settings screen for the spider overlay. The user picks a start mode (on unlock, at a time,
 * after a delay), a close delay and a percentage. The running state is kept in the state7
 * preference.
 */
public class Main2Activity extends AppCompatActivity {

    /**
     * The five picked fields start at the moment the activity object is built, each read from its
     * own Calendar. The two pickers overwrite them. The pickers and the show button build the
     * start time from them, with the month zero-based as in Calendar.
     */
    private int pickedYear = Calendar.getInstance().get(Calendar.YEAR);
    private int pickedMonth = Calendar.getInstance().get(Calendar.MONTH);
    private int pickedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    private int pickedHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    private int pickedMinute = Calendar.getInstance().get(Calendar.MINUTE);
    
    /**
     * The close count text is saved under this key in the "mypref" file, and the start count is
     * saved under the literal "emailKey".
     */
    public static String nameKey = "nameKey";
    public static SharedPreferences mainPrefs;

    public RadioButton afterRadio, atTimeRadio, unlockRadio;

    public RadioGroup modeRadioGroup;

    /**
     * These view and preference fields are static and reassigned in every onCreate, so they refer
     * to the views of the most recently created instance.
     */
    public static Switch enableSwitch;
    public static EditText closeCountInput, startCountInput;
    public static Spinner closeUnitSpinner, percentageSpinner;
    public Spinner startUnitSpinner;

    public static ImageView stopAntsButton, showAntsButton;

    public TextView dateText, timeText;
    /**
     * Holds the last count accepted by whichever watcher ran, for either the start field or the
     * close field, and -1 after an entry is rejected.
     */
    int delayValue;

    /**
     * A single editor on the "Options" file, reused by all three spinner listeners. Each listener
     * commits right after its put.
     */
    SharedPreferences.Editor optionsEditor;
    public static SharedPreferences optionsPrefs;

    /**
     * The schedule methods fill these in, and the stop branch rebuilds them. All three pending
     * intents use request code 234324243 with equal MyService intents, so Android treats them as
     * the same pending intent.
     */
    Intent secondsIntent;
    Intent minutesIntent;
    Intent hoursIntent;
    PendingIntent secondsPendingIntent;
    PendingIntent minutesPendingIntent;
    PendingIntent hoursPendingIntent;
    AlarmManager secondsAlarm;
    AlarmManager minutesAlarm;
    AlarmManager hoursAlarm;

    public static SharedPreferences statePrefs;
    public static boolean actionRunning[];

    ImageView shareButton;
    ImageView rateButton;

    /**
     * The moment each picker dialog was opened. The picker listeners reject a chosen start that is
     * not later than this moment.
     */
    Calendar pickedTime;
    Calendar pickedDate;

    public TimePickerDialog timePickerDialog;
    public DatePickerDialog datePickerDialog;

    /**
     * Runs when a date is chosen. It shows and stores the date, marks the overlay running, and
     * schedules the start alarm at once, before the show button is tapped.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            dateText.setText(formatDate(year, monthOfYear, dayOfMonth));
            pickedYear = year;
            pickedMonth = monthOfYear;
            pickedDay = dayOfMonth;
            // The running state and the stop button are switched on before the check, and the
            // reject branch below switches both back off.
            final SharedPreferences.Editor editor3 = statePrefs.edit();
            editor3.putBoolean("state7", true);
            editor3.commit();
            stopAntsButton.setVisibility(View.VISIBLE);
            actionRunning[0] = true;
            Calendar start_time = Calendar.getInstance();
            // This uses the hour and minute that the time text shows: the last picked, else the
            // time the screen opened. Choosing today with no time picked therefore gives a time
            // no later than pickedDate, which is rejected.
            start_time.set(Calendar.HOUR_OF_DAY, pickedHour);
            start_time.set(Calendar.MINUTE, pickedMinute);
            start_time.set(Calendar.YEAR, pickedYear);
            start_time.set(Calendar.MONTH, pickedMonth);
            start_time.set(Calendar.DAY_OF_MONTH, pickedDay);
            start_time.set(Calendar.SECOND, 0);
            start_time.set(Calendar.MILLISECOND, 0);
            // pickedDate is "now" at dialog opening, so choosing today only succeeds when the hour
            // and minute already picked are later than that moment.
            if (start_time.compareTo(pickedDate) <= 0) {
                Toast.makeText(getApplicationContext(), "Cannot set previous Date", Toast.LENGTH_LONG).show();
                final SharedPreferences.Editor editor5 = statePrefs.edit();
                editor5.putBoolean("state7", false);
                editor5.commit();
                stopAntsButton.setVisibility(View.INVISIBLE);
                actionRunning[0] = false;
            } else {
                // scheduleAlarm always uses request code 1, so an accepted date replaces any start
                // alarm set earlier by either picker.
                scheduleAlarm(start_time);
            }

        }
    };
    /**
     * Runs when a time is chosen. Like the date listener, it stores the choice, marks the overlay
     * running and schedules the alarm at once, unless the result is not in the future.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            String am_pm = "";
            // This builds the 12-hour display. Example: hour 15, minute 30 shows "3:30 PM". Hours
            // 0 and 12 both show as 12, and minutes are zero-padded, so 9:05 shows "9:05 AM".
            int new_hour = hour % 12 == 0 ? 12 : hour % 12;

            // These keep the 0 to 23 hour from the dialog. Only the text shown is converted to
            // 12-hour form below.
            pickedHour = hour;
            pickedMinute = minute;

            am_pm = hour > 11 ? "PM" : "AM";
            timeText.setText(new_hour + ":" + (minute < 10 ? "0" : "") + minute + " " + am_pm);
           
            // Running state is set before the past-time check, and the reject branch turns it back
            // off.
            final SharedPreferences.Editor editor2 = statePrefs.edit();
            editor2.putBoolean("state7", true);
            editor2.commit();
            stopAntsButton.setVisibility(View.VISIBLE);
            actionRunning[0] = true;
            Calendar start_time = Calendar.getInstance();
            start_time.set(pickedYear, pickedMonth, pickedDay);
            start_time.set(Calendar.HOUR_OF_DAY, pickedHour);
            start_time.set(Calendar.MINUTE, pickedMinute);
            start_time.set(Calendar.SECOND, 0);
            start_time.set(Calendar.MILLISECOND, 0);
            // pickedTime is the moment the dialog opened, and start_time is the date that the date
            // text shows at the picked hour and minute with seconds zeroed. Example: the dialog
            // opens at 14:30:20 today and the user keeps 14:30. start_time is 14:30:00, which is
            // earlier, so it is rejected. A time before now is never moved to the next day.
            if (start_time.compareTo(pickedTime) <= 0) {
                Toast.makeText(getApplicationContext(), "Cannot set previous Time", Toast.LENGTH_LONG).show();
                final SharedPreferences.Editor editor5 = statePrefs.edit();
                editor5.putBoolean("state7", false);
                editor5.commit();
                stopAntsButton.setVisibility(View.INVISIBLE);
                actionRunning[0] = false;
            } else {
                // An accepted time replaces any earlier alarm made through scheduleAlarm, because
                // both use the same request code and intent.
                scheduleAlarm(start_time);
            }

        }
    };
    /**
     * Attached to the start field while its unit is seconds. Every keystroke parses the whole
     * field and keeps the value only if it lies within 1 to 600. Example: typing 7, 70, 700
     * accepts the first two and clears the field on the third. A leading 0 is cleared at once
     * because 0 is below 1.
     */
    TextWatcher startSecondsWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The length check also covers the second call caused by setText("") below, which sees
            // an empty field and returns without parsing.
            if (startCountInput.getText().length() > 0) {
                int parse2 = Integer.parseInt(startCountInput.getText().toString());
                if (parse2 < 1 || parse2 > 600) {
                    Toast.makeText(getApplicationContext(), "Delay seconds amount must be between 0-600 Second", Toast.LENGTH_SHORT).show();
                    startCountInput.setText("");
                    delayValue = -1;
                } else {
                    delayValue = parse2;
                }
            }
        }

    };
    /**
     * Start field watcher for minutes, which accepts 1 to 60. Example: typing 6 then 61 accepts 6,
     * then clears the field, sets delayValue to -1 and shows the toast.
     */
    TextWatcher startMinutesWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (startCountInput.getText().length() > 0) {
                int parse2 = Integer.parseInt(startCountInput.getText().toString());
                if (parse2 < 1 || parse2 > 60) {
                    Toast.makeText(getApplicationContext(), "Delay minutes amount must be between 0-60 Minute", Toast.LENGTH_SHORT).show();
                    startCountInput.setText("");
                    delayValue = -1;
                } else {
                    delayValue = parse2;
                }
            }
        }

    };
    /**
     * Start field watcher for hours, which accepts 1 to 24. Example: typing 2 then 25 accepts 2,
     * then clears the field because 25 exceeds 24.
     */
    TextWatcher startHoursWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (startCountInput.getText().length() > 0) {
                int parse2 = Integer.parseInt(startCountInput.getText().toString());
                if (parse2 < 1 || parse2 > 24) {
                    Toast.makeText(getApplicationContext(), "Delay hours amount must be between 0-24 Hours", Toast.LENGTH_SHORT).show();
                    startCountInput.setText("");
                    delayValue = -1;
                } else {
                    delayValue = parse2;
                }
            }
        }

    };
    /**
     * Close field watcher for seconds, with the same 1 to 600 rule as the start watcher. It writes
     * the same delayValue field.
     */
    TextWatcher closeSecondsWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Clearing the field re-enters this method with empty text, and this guard stops that
            // call from parsing an empty string.
            if (closeCountInput.getText().length() > 0) {
                int parse3 = Integer.parseInt(closeCountInput.getText().toString());
                if (parse3 < 1 || parse3 > 600) {
                    Toast.makeText(getApplicationContext(), "Delay seconds amount must be between 0-600 Second", Toast.LENGTH_SHORT).show();
                    closeCountInput.setText("");
                    delayValue = -1;
                } else {
                    delayValue = parse3;
                }
            }
        }

    };
    /**
     * Close field watcher for minutes, which accepts 1 to 60 and clears the field on anything
     * else.
     */
    TextWatcher closeMinutesWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (closeCountInput.getText().length() > 0) {
                int parse3 = Integer.parseInt(closeCountInput.getText().toString());
                if (parse3 < 1 || parse3 > 60) {
                    Toast.makeText(getApplicationContext(), "Delay minutes amount must be between 0-60 Minute", Toast.LENGTH_SHORT).show();
                    closeCountInput.setText("");
                    delayValue = -1;
                } else {
                    delayValue = parse3;
                }
            }
        }

    };
    /**
     * Close field watcher for hours, which accepts 1 to 24 and clears the field on anything else.
     */
    TextWatcher closeHoursWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (closeCountInput.getText().length() > 0) {
                int parse3 = Integer.parseInt(closeCountInput.getText().toString());
                if (parse3 < 1 || parse3 > 24) {
                    Toast.makeText(getApplicationContext(), "Delay hours amount must be between 0-24 Hours", Toast.LENGTH_SHORT).show();
                    closeCountInput.setText("");
                    delayValue = -1;
                } else {
                    delayValue = parse3;
                }
            }
        }

    };
    /**
     * Runs when a broadcast with the action registered in onCreate arrives. It clears state7,
     * launches StopService with startActivity, hides the stop button and clears the in-memory
     * flag. Unlike the stop branch of the show button, it cancels no alarms.
     */
    BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            final SharedPreferences.Editor editor5 = statePrefs.edit();
            editor5.putBoolean("state7", false);
            editor5.commit();
            Intent stopService = new Intent(Main2Activity.this, StopService.class);
            startActivity(stopService);
            stopAntsButton.setVisibility(View.INVISIBLE);
            actionRunning[0] = false;
        }

    };

    /**
     * Builds a service pending intent for MyService with the foreground start action and request
     * code 1. It then sets a one-shot RTC_WAKEUP alarm at the calendar's wall-clock time. Because
     * an equal pending intent is built each time, each call replaces the previous alarm, and the
     * stop branch can cancel it by rebuilding it.
     */
    private void scheduleAlarm(Calendar time) {
        Intent intent = new Intent(this, MyService.class);
        intent.setAction("com.truiton.foregroundservice.action.startforeground");
        PendingIntent pIntent = PendingIntent.getService(getApplicationContext(),
                1, intent, 0);
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP,
                time.getTimeInMillis(), pIntent);


    }

    /**
     * Records the current moment in pickedTime and opens the time dialog preset to it. The flag
     * selects 24-hour mode, and the one caller passes false.
     */
    private void showTimePicker(boolean time_24) {
        pickedTime = Calendar.getInstance();
        timePickerDialog = new TimePickerDialog(Main2Activity.this, timeSetListener,
                pickedTime.get(Calendar.HOUR_OF_DAY),
                pickedTime.get(Calendar.MINUTE),
                time_24);
        timePickerDialog.setTitle("Set Alarm");
        timePickerDialog.show();
    }

    /**
     * Records the current moment in pickedDate and opens the date dialog preset to today.
     */
    private void showDatePicker() {
        pickedDate = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(Main2Activity.this,
                dateSetListener,
                pickedDate.get(Calendar.YEAR),
                pickedDate.get(Calendar.MONTH),
                pickedDate.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle("Set Date");
        datePickerDialog.show();
    }

    /**
     * Sets the delay alarm to now plus the typed count in seconds. Example: 30 fires 30,000 ms
     * from now. The caller checks only that the field is non-empty. The range is checked only by
     * the watcher as the user types.
     */
    private void scheduleSecondsAlarm() {
        int startCount = Integer.parseInt(startCountInput.getText().toString());

        secondsIntent = new Intent(Main2Activity.this, MyService.class);
        secondsIntent.setAction("com.truiton.foregroundservice.action.startforeground");
        // Minutes and hours use this same request code with an equal intent, so a new delay alarm
        // of any unit replaces a pending one.
        secondsPendingIntent = PendingIntent.getService(getApplicationContext(),
                234324243, secondsIntent, 0);

        secondsAlarm = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        secondsAlarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + (1000 * startCount), secondsPendingIntent);
    }

    /**
     * Sets the delay alarm to now plus the count in minutes. Example: 5 gives 1000 * 5 * 60 =
     * 300,000 ms.
     */
    private void scheduleMinutesAlarm() {
        int startCount = Integer.parseInt(startCountInput.getText().toString());

        minutesIntent = new Intent(Main2Activity.this, MyService.class);
        minutesIntent.setAction("com.truiton.foregroundservice.action.startforeground");
        minutesPendingIntent = PendingIntent.getService(getApplicationContext(),
                234324243, minutesIntent, 0);

        minutesAlarm = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        minutesAlarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + (1000 * startCount * 60), minutesPendingIntent);
    }

    /**
     * Sets the delay alarm to now plus the count in hours, through the same shared pending intent
     * as the other delay units.
     */
    private void scheduleHoursAlarm() {
        int startCount = Integer.parseInt(startCountInput.getText().toString());

        hoursIntent = new Intent(Main2Activity.this, MyService.class);
        hoursIntent.setAction("com.truiton.foregroundservice.action.startforeground");
        hoursPendingIntent = PendingIntent.getService(getApplicationContext(),
                234324243, hoursIntent, 0);

        hoursAlarm = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        // Example: 5 hours gives 1000 * 5 * 60 * 60 = 18,000,000 ms. This is long arithmetic, so
        // a count kept from another unit, such as 600, does not overflow.
        hoursAlarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + (1000L * startCount * 60 * 60), hoursPendingIntent);
    }

    /**
     * The month argument is zero-based, as Calendar uses. Resetting to time zero first fixes the
     * fields that set() does not touch, so only the date reaches the formatter. The pattern prints
     * the day without padding, the short month name in the default locale, and a four-digit year.
     */
    public String formatDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0);
        calendar.set(year, month, day);
        Date chosenDate = calendar.getTime();
        DateFormat dateFormat = new SimpleDateFormat("d MMM yyyy");
        return dateFormat.format(chosenDate);

    }

    /**
     * Offers the share_string text to any app that accepts plain text, through a chooser. If the
     * system finds no activity for the chooser, a toast is shown instead of crashing.
     */
    protected void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_string));

        try {
            startActivity(Intent.createChooser(share, "Send mail"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "There is no share app installed in your phone.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs API 23, and onCreate only calls it there. When the app may not yet draw over other
     * apps, it opens the system overlay setting for this package with request code 1234. Otherwise
     * it does nothing.
     */
    @TargetApi(23)
    public void requestOverlayPermission() {

        if (!Settings.canDrawOverlays(Main2Activity.this)) {
            Intent permission = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(permission, 1234);
        }
    }

    /**
     * Stores both count fields as raw text, empty included, with a synchronous commit. The show
     * button calls this on every tap, so the counts come back on the next launch even when the
     * start is refused.
     */
    public void savePreferences() {
        String closeCount = closeCountInput.getText().toString();
        String startCount = startCountInput.getText().toString();


        SharedPreferences.Editor editor = mainPrefs.edit();
        editor.putString(nameKey, closeCount);
        editor.putString("emailKey", startCount);
        editor.commit();
    }

    /**
     * Binds the two count fields and opens "mypref". It restores each saved text only when its key
     * exists, so on first run the fields keep their layout contents.
     */
    public void loadPreferences() {
        closeCountInput = (EditText) findViewById(R.id.close_count);
        startCountInput = (EditText) findViewById(R.id.start_count);
        mainPrefs = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        if (mainPrefs.contains(nameKey)) {
            closeCountInput.setText(mainPrefs.getString(nameKey, ""));
        }
        if (mainPrefs.contains("emailKey")) {
            startCountInput.setText(mainPrefs.getString("emailKey", ""));
        }
    }

    /**
     * Views must be bound before the saved radio states are restored further down, because
     * restoring a check runs the group listener, which uses the date, time and start views. The
     * picked fields, dialogs and statePrefs must be set before any picker or the show button can
     * run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // Stays registered until onDestroy. While this activity exists, a broadcast with this
        // action stops the overlay through stopReceiver.
        registerReceiver(stopReceiver, new IntentFilter("com.tutorialspoint.CUSTOM_INTENT"));
        loadPreferences();

        if (Build.VERSION.SDK_INT >= 23) {
            requestOverlayPermission();
        }

        // Reads the same two keys into the same two fields that loadPreferences just filled.
        mainPrefs = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        if (mainPrefs.contains(nameKey)) {
            closeCountInput.setText(mainPrefs.getString(nameKey, ""));
        }
        if (mainPrefs.contains("emailKey")) {
            startCountInput.setText(mainPrefs.getString("emailKey", ""));
        }

        // "Options" holds the positions of the three spinners, restored further down.
        optionsPrefs = getApplicationContext().getSharedPreferences("Options", 0); // 0 - for private mode
        this.optionsEditor = optionsPrefs.edit();

        // toolbar2 carries the share and rate icons. It first becomes the support action bar with
        // an up arrow that calls onBackPressed.
        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar2);

        shareButton = (ImageView) actionBar.findViewById(R.id.share2);
        rateButton = (ImageView) actionBar.findViewById(R.id.rate2);

        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();

            }
        });

        // Opens the store web page for this app's package with a plain view intent.
        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(i);

            }
        });

        // This toolbar is passed to setSupportActionBar at the end of onCreate, taking that role
        // over from toolbar2.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        enableSwitch = (Switch) findViewById(R.id.switchButton);
        closeUnitSpinner = (Spinner) findViewById(R.id.spiner_time);
        closeCountInput = (EditText) findViewById(R.id.close_count);
        percentageSpinner = (Spinner) findViewById(R.id.spinner_persentage);
        unlockRadio = (RadioButton) findViewById(R.id.start_unlock);
        showAntsButton = (ImageView) findViewById(R.id.show_ants);
        stopAntsButton = (ImageView) findViewById(R.id.stop_ants);
        dateText = (TextView) findViewById(R.id.tv_date);
        timeText = (TextView) findViewById(R.id.tv_time);
        startUnitSpinner = (Spinner) findViewById(R.id.spiner_time_start);
        afterRadio = (RadioButton) findViewById(R.id.start_after);
        startCountInput = (EditText) findViewById(R.id.start_count);
        modeRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        atTimeRadio = (RadioButton) findViewById(R.id.start_at);

        // A third read of the same keys, after all views are bound. The fields end with the saved
        // text when present.
        mainPrefs = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        if (mainPrefs.contains(nameKey)) {
            closeCountInput.setText(mainPrefs.getString(nameKey, ""));
        }
        if (mainPrefs.contains("emailKey")) {
            startCountInput.setText(mainPrefs.getString("emailKey", ""));
        }

        // The texts start at the current date and time, close to the values the picked fields were
        // initialized with. Until a picker is used, they show what the at-time start would use.
        DateFormat dateFormat = new SimpleDateFormat("d MMM yyyy");
        dateText.setText(dateFormat.format(new Date()));
        DateFormat timeFormat = new SimpleDateFormat("h:mm a");
        timeText.setText(timeFormat.format(Calendar.getInstance().getTime()));
        // Kept off until the group listener sees the after mode checked.
        startUnitSpinner.setEnabled(false);
        // Enables the date and time texts only in at-time mode, and the start count and unit only
        // in after mode. It colours date and time pink for at-time and grey otherwise, independent
        // of the enabled state.
        modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //time
                if (atTimeRadio.isChecked() == true) {
                    dateText.setTextColor(Color.parseColor("#FF4081"));
                    timeText.setTextColor(Color.parseColor("#FF4081"));
                    dateText.setEnabled(true);
                    timeText.setEnabled(true);
                } else {
                    dateText.setEnabled(false);
                    timeText.setEnabled(false);
                }

                //after
                if (afterRadio.isChecked() == true) {
                    dateText.setTextColor(Color.parseColor("#C0C0C0"));
                    timeText.setTextColor(Color.parseColor("#C0C0C0"));
                    startCountInput.setEnabled(true);
                    startUnitSpinner.setEnabled(true);
                } else {
                    startCountInput.setEnabled(false);
                    startUnitSpinner.setEnabled(false);
                }
                if (unlockRadio.isChecked() == true) {
                    dateText.setTextColor(Color.parseColor("#C0C0C0"));
                    timeText.setTextColor(Color.parseColor("#C0C0C0"));
                }
            }
        });
        // Restores the running state, defaulting to not running. The stop button is visible only
        // while state7 is true.
        statePrefs = getSharedPreferences("hrdy", Context.MODE_PRIVATE);
        actionRunning = new boolean[]{statePrefs.getBoolean("state7", false)};
        if (statePrefs.getBoolean("state7", false) == true) {
            stopAntsButton.setVisibility(View.VISIBLE);
        } else {
            stopAntsButton.setVisibility(View.INVISIBLE);
        }
        // Works as a toggle. When the in-memory flag is false it saves the counts and tries to
        // start; otherwise it takes the stop branch below.
        showAntsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePreferences();
                if (Main2Activity.actionRunning[0] == false) {
                    // Set to running first. Each check below that refuses the start writes false
                    // back and hides the stop button.
                    final SharedPreferences.Editor editor3 = statePrefs.edit();
                    editor3.putBoolean("state7", true);
                    editor3.commit();
                    // Unlock mode starts UnlockService. Every other mode stops it, so that service
                    // runs only when unlock mode was chosen.
                    if (unlockRadio.isChecked() == true) {
                        Intent intent = new Intent(getApplicationContext(), UnlockService.class);
                        startService(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), UnlockService.class);
                        stopService(intent);
                    }
                    stopAntsButton.setVisibility(View.VISIBLE);
                    // Start unit positions 0, 1 and 2 mean seconds, minutes and hours. An empty
                    // count shows a toast and schedules nothing for that unit.
                    if (afterRadio.isChecked() == true) {
                        if (startUnitSpinner.getSelectedItemPosition() == 0) {
                            if (startCountInput.getText().length() > 0) {
                                scheduleSecondsAlarm();
                            } else {
                                Toast.makeText(getApplicationContext(), "Delay seconds amount must be between 0-600 Second", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (startUnitSpinner.getSelectedItemPosition() == 1) {
                            if (startCountInput.getText().length() > 0) {
                                scheduleMinutesAlarm();
                            } else {
                                Toast.makeText(getApplicationContext(), "Delay minutes amount must be between 0-60 Minute", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (startUnitSpinner.getSelectedItemPosition() == 2) {
                            if (startCountInput.getText().length() > 0) {
                                scheduleHoursAlarm();
                            } else {
                                Toast.makeText(getApplicationContext(), "Delay hours amount must be between 0-24 Hours", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // At-time mode uses the picked fields as they are, including the initial
                    // values taken when the activity was built.
                    if (atTimeRadio.isChecked() == true) {
                        Calendar start_time = Calendar.getInstance();
                        // This is the date and time that the two texts show: the last picked, else
                        // the moment the screen opened. Unlike the picker listeners, this path has
                        // no past-time check, and AlarmManager fires a past trigger time
                        // immediately.
                        start_time.set(pickedYear, pickedMonth, pickedDay);
                        start_time.set(Calendar.HOUR_OF_DAY, pickedHour);
                        start_time.set(Calendar.MINUTE, pickedMinute);
                        start_time.set(Calendar.SECOND, 0);
                        start_time.set(Calendar.MILLISECOND, 0);
                        scheduleAlarm(start_time);
                    }
                    // The screen closes only when both count fields hold text, whatever the mode.
                    // finish does not end this method, so the checks below still run, but with
                    // both fields filled none of them can refuse.
                    if (startCountInput.getText().length() > 0 && closeCountInput.getText().length() > 0) {
                        finish();
                        moveTaskToBack(true);
                    }

                    // Close count checks for seconds, minutes and hours. Position 3, "Never", has
                    // no check, and its field is disabled by the spinner listener.
                    if (closeUnitSpinner.getSelectedItemPosition() == 0) {
                        if (closeCountInput.getText().length() <= 0) {

                            final SharedPreferences.Editor editor5 = statePrefs.edit();
                            editor5.putBoolean("state7", false);
                            editor5.commit();
                            stopAntsButton.setVisibility(View.INVISIBLE);
                            actionRunning[0] = false;

                            Toast.makeText(getApplicationContext(), "Delay seconds amount must be between 0-600 Second", Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (closeUnitSpinner.getSelectedItemPosition() == 1) {
                        if (closeCountInput.getText().length() <= 0) {

                            final SharedPreferences.Editor editor5 = statePrefs.edit();
                            editor5.putBoolean("state7", false);
                            editor5.commit();
                            stopAntsButton.setVisibility(View.INVISIBLE);
                            actionRunning[0] = false;

                            Toast.makeText(getApplicationContext(), "Delay minutes amount must be between 0-60 Minute", Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (closeUnitSpinner.getSelectedItemPosition() == 2) {
                        if (closeCountInput.getText().length() <= 0) {

                            final SharedPreferences.Editor editor5 = statePrefs.edit();
                            editor5.putBoolean("state7", false);
                            editor5.commit();
                            stopAntsButton.setVisibility(View.INVISIBLE);
                            actionRunning[0] = false;

                            Toast.makeText(getApplicationContext(), "Delay hours amount must be between 0-24 Hours", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Repeats the empty start count test for after mode. Here it also resets
                    // state7 and the stop button, which the scheduling block above did not do.
                    if (afterRadio.isChecked() == true) {
                        if (startUnitSpinner.getSelectedItemPosition() == 0) {
                            if (startCountInput.getText().length() <= 0) {

                                final SharedPreferences.Editor editor5 = statePrefs.edit();
                                editor5.putBoolean("state7", false);
                                editor5.commit();
                                stopAntsButton.setVisibility(View.INVISIBLE);
                                actionRunning[0] = false;

                                Toast.makeText(getApplicationContext(), "Delay seconds amount must be between 0-600 Second", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (startUnitSpinner.getSelectedItemPosition() == 1) {
                            if (startCountInput.getText().length() <= 0) {

                                final SharedPreferences.Editor editor5 = statePrefs.edit();
                                editor5.putBoolean("state7", false);
                                editor5.commit();
                                stopAntsButton.setVisibility(View.INVISIBLE);
                                actionRunning[0] = false;

                                Toast.makeText(getApplicationContext(), "Delay minutes amount must be between 0-60 Minute", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (startUnitSpinner.getSelectedItemPosition() == 2) {
                            if (startCountInput.getText().length() <= 0) {

                                final SharedPreferences.Editor editor5 = statePrefs.edit();
                                editor5.putBoolean("state7", false);
                                editor5.commit();
                                stopAntsButton.setVisibility(View.INVISIBLE);
                                actionRunning[0] = false;

                                Toast.makeText(getApplicationContext(), "Delay hours amount must be between 0-24 Hours", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // This runs after every validation block above, so the in-memory flag ends
                    // as the saved state7: false when one of those blocks refused the start and
                    // hid the stop button, and the next tap on showAntsButton starts again.
                    actionRunning[0] = statePrefs.getBoolean("state7", false);

                } else {
                    // Stop branch: marks the overlay stopped, launches StopService and hides the
                    // stop button, then cancels the pending start alarms.
                    final SharedPreferences.Editor editor3 = statePrefs.edit();
                    editor3.putBoolean("state7", false);
                    editor3.commit();
                    Intent stopService = new Intent(Main2Activity.this, StopService.class);
                    startActivity(stopService);
                    stopAntsButton.setVisibility(View.INVISIBLE);

                    // Rebuilt with request code 1 and an equal intent, so it matches the pending
                    // intent from scheduleAlarm. Cancel removes the picked-time alarm.
                    Intent intent2 = new Intent(Main2Activity.this, MyService.class);
                    intent2.setAction("com.truiton.foregroundservice.action.startforeground");
                    PendingIntent pIntent2 = PendingIntent.getService(getApplicationContext(),
                            1, intent2, 0);
                    AlarmManager alarm2 = (AlarmManager) getSystemService(ALARM_SERVICE);
                    alarm2.cancel(pIntent2);

                    // The three delay pending intents rebuilt here match one another and the one
                    // used when scheduling, so these cancels all target the same single delay
                    // alarm.
                    secondsIntent = new Intent(Main2Activity.this, MyService.class);
                    secondsIntent.setAction("com.truiton.foregroundservice.action.startforeground");
                    secondsPendingIntent = PendingIntent.getService(getApplicationContext(),
                            234324243, secondsIntent, 0);

                    secondsAlarm = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
                    secondsAlarm.cancel(secondsPendingIntent);

                    minutesIntent = new Intent(Main2Activity.this, MyService.class);
                    minutesIntent.setAction("com.truiton.foregroundservice.action.startforeground");
                    minutesPendingIntent = PendingIntent.getService(getApplicationContext(),
                            234324243, minutesIntent, 0);

                    minutesAlarm = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
                    minutesAlarm.cancel(minutesPendingIntent);

                    hoursIntent = new Intent(Main2Activity.this, MyService.class);
                    hoursIntent.setAction("com.truiton.foregroundservice.action.startforeground");
                    hoursPendingIntent = PendingIntent.getService(getApplicationContext(),
                            234324243, hoursIntent, 0);

                    hoursAlarm = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
                    hoursAlarm.cancel(hoursPendingIntent);

                    // The flag is cleared last, so the next tap on the show button takes the start
                    // path again.
                    actionRunning[0] = false;


                }

            }
        });
        SharedPreferences sharedPref = getSharedPreferences("com.example.myapp", Context.MODE_PRIVATE);
        // The enable switch state defaults to true. It has its own preference file, which MyService
        // reads to choose the notification icon, and is written with apply on every change.
        boolean state_switch = sharedPref.getBoolean("state", true);
        // Restored before the listener below is attached, so restoring the saved state does not
        // write it back.
        enableSwitch.setChecked(state_switch);

        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPref = getSharedPreferences("com.example.myapp",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("state", enableSwitch.isChecked());
                editor.apply();


            }
        });
        // The unlock mode check lives in its own "unlock" file, default false. Restoring it runs
        // the group listener set earlier, but not this button's save listener, which is attached
        // after.
        SharedPreferences sharedPref2 = getSharedPreferences("unlock", Context.MODE_PRIVATE);
        boolean state_switch2 = sharedPref2.getBoolean("state_unlock", false);
        unlockRadio.setChecked(state_switch2);

        unlockRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPref2 = getSharedPreferences("unlock", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref2.edit();
                editor.putBoolean("state_unlock", unlockRadio.isChecked());
                editor.apply();


            }
        });
        // at1 defaults to true, so a first launch opens in at-time mode with the date and time
        // texts enabled.
        SharedPreferences sharedPref3 = getSharedPreferences("at", Context.MODE_PRIVATE);
        boolean state_switch3 = sharedPref3.getBoolean("at1", true);
        atTimeRadio.setChecked(state_switch3);

        // Each mode radio saves its own checked state with apply on every change, including when
        // it becomes unchecked because another radio was chosen.
        atTimeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPref3 = getSharedPreferences("at", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref3.edit();
                editor.putBoolean("at1", atTimeRadio.isChecked());
                editor.apply();


            }
        });
        // after1 defaults to false. When restored as true, the group listener enables the start
        // count and unit.
        SharedPreferences sharedPref4 = getSharedPreferences("after", Context.MODE_PRIVATE);
        boolean state_switch4 = sharedPref4.getBoolean("after1", false);
        afterRadio.setChecked(state_switch4);

        afterRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPref4 = getSharedPreferences("after", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref4.edit();
                editor.putBoolean("after1", afterRadio.isChecked());
                editor.apply();


            }
        });
        // Opens the date dialog. The text is disabled outside at-time mode by the group listener.
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        // Opens the time dialog in 12-hour mode.
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(false);
            }
        });
        // Close unit choices. Positions 0 to 3 are what the show button checks and the listener
        // below matches, with "Never" last at 3.
        List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add("Second");
        spinnerArray.add("Minute");
        spinnerArray.add("Hours");
        spinnerArray.add("Never");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        closeUnitSpinner.setAdapter(adapter);
        // Restores the saved position, default 0, which is seconds.
        closeUnitSpinner.setSelection(optionsPrefs.getInt("spinnerSelection1", 0));

        // On each selection, including the first one Android reports after layout, saves the
        // position and attaches only the watcher for that unit, removing the others. Position 3
        // disables the close field instead, so no count is entered.
        closeUnitSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int selectedPosition = parent.getSelectedItemPosition();
                        optionsEditor.putInt("spinnerSelection1", selectedPosition);
                        optionsEditor.commit();
                        if (position == 0) {
                            closeCountInput.addTextChangedListener(closeSecondsWatcher);
                        } else {

                            closeCountInput.removeTextChangedListener(closeSecondsWatcher);
                        }
                        if (position == 1) {
                            closeCountInput.addTextChangedListener(closeMinutesWatcher);
                        } else {
                            closeCountInput.removeTextChangedListener(closeMinutesWatcher);
                        }
                        if (position == 2) {
                            closeCountInput.addTextChangedListener(closeHoursWatcher);
                        } else {
                            closeCountInput.removeTextChangedListener(closeHoursWatcher);
                        }
                        if (position == 3) {

                            closeCountInput.setEnabled(false);

                        } else {

                            closeCountInput.setEnabled(true);

                        }
                    }
                    public void onNothingSelected(AdapterView<?> parent) {


                    }

                });
        // Start unit choices. There is no "Never" here, so every after-mode start needs a count.
        List<String> spinnerArray2 = new ArrayList<String>();
        spinnerArray2.add("Second");
        spinnerArray2.add("Minute");
        spinnerArray2.add("Hours");
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerArray2);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        startUnitSpinner.setAdapter(adapter2);
        // Restores the saved start unit, default 0, which is seconds.
        startUnitSpinner.setSelection(optionsPrefs.getInt("spinnerSelection3", 0));
        // Saves the start unit position and swaps in the matching watcher, as the close spinner
        // does. The field itself is enabled only by the group listener.
        startUnitSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int selectedPosition = parent.getSelectedItemPosition();
                        optionsEditor.putInt("spinnerSelection3", selectedPosition);
                        optionsEditor.commit();
                        if (position == 0) {
                            startCountInput.addTextChangedListener(startSecondsWatcher);
                        } else {
                            startCountInput.removeTextChangedListener(startSecondsWatcher);
                        }
                        if (position == 1) {
                            startCountInput.addTextChangedListener(startMinutesWatcher);
                        } else {
                            startCountInput.removeTextChangedListener(startMinutesWatcher);
                        }
                        if (position == 2) {
                            startCountInput.addTextChangedListener(startHoursWatcher);
                        } else {
                            startCountInput.removeTextChangedListener(startHoursWatcher);
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {


                    }
                });
        // Twenty entries from 5 % to 100 % in steps of 5, so position p stands for (p + 1) * 5
        // percent. Example: position 3 is 20 %.
        List<String> spinnerArray3 = new ArrayList<String>();
        spinnerArray3.add("5 %");
        spinnerArray3.add("10 %");
        spinnerArray3.add("15 %");
        spinnerArray3.add("20 %");
        spinnerArray3.add("25 %");
        spinnerArray3.add("30 %");
        spinnerArray3.add("35 %");
        spinnerArray3.add("40 %");
        spinnerArray3.add("45 %");
        spinnerArray3.add("50 %");
        spinnerArray3.add("55 %");
        spinnerArray3.add("60 %");
        spinnerArray3.add("65 %");
        spinnerArray3.add("70 %");
        spinnerArray3.add("75 %");
        spinnerArray3.add("80 %");
        spinnerArray3.add("85 %");
        spinnerArray3.add("90 %");
        spinnerArray3.add("95 %");
        spinnerArray3.add("100 %");
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerArray3);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        percentageSpinner.setAdapter(adapter3);
        // Default position 19 is the last entry, 100 %.
        percentageSpinner.setSelection(optionsPrefs.getInt("spinnerSelection", 19));
        // Only stores the chosen position in "Options" under spinnerSelection. This screen makes
        // no other use of it.
        percentageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(
                    AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                int selectedPosition = arg0.getSelectedItemPosition();
                optionsEditor.putInt("spinnerSelection", selectedPosition);
                optionsEditor.commit();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Makes the main toolbar the support action bar, replacing toolbar2 in that role after its
        // icons and up navigation were wired.
        setSupportActionBar(toolbar);
    }

    /**
     * Unregisters the receiver registered in onCreate, so the destroyed activity no longer
     * receives stop broadcasts.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stopReceiver != null) {
            unregisterReceiver(stopReceiver);
        }
    }
}
