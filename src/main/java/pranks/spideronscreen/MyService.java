/*
 * Draws an animated spider as a full-screen system overlay and keeps it up until a timer or the
 * user removes it. onCreate inflates the overlay, starts the frame animation and adds it to the
 * window. onStartCommand then reads the delay, unit and opacity from preferences and schedules an
 * alarm that opens Stop_Service_open_Activity to stop the service. It also sets the overlay alpha
 * and, for the startforeground action, posts an ongoing foreground notification whose tap opens
 * StopNotify. onDestroy removes the overlay, clears notifications, sends a custom broadcast and
 * cancels the alarms; the PendingIntent fields and delayText carry state between these steps.
 */
package pranks.spideronscreen;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MyService extends Service {
    LayoutInflater inflater;
    public RelativeLayout layout;
    public ImageView spiderImage;
    SharedPreferences.Editor editor;
    /**
     * Each is set by its own scheduler and passed to AlarmManager.cancel in onDestroy.
     */
    PendingIntent minutesAlarmIntent;
    PendingIntent secondsAlarmIntent;
    PendingIntent hoursAlarmIntent;
    /**
     * Delay count as text, read in onStartCommand before any scheduler parses it.
     */
    String delayText;

    /**
     * Removes every notification this app posted, including the foreground one with id 101.
     */
    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Parses the delay as whole hours and converts it to milliseconds; for example 2 gives
     * 2*3600*1000 = 7,200,000 ms from now. Non-numeric text makes parseInt throw
     * NumberFormatException. RTC_WAKEUP wakes the device at that time, and the alarm opens
     * Stop_Service_open_Activity, which stops this service.
     */
    private void scheduleHoursAlarm() {
        int i = Integer.parseInt(delayText);
        Intent notificationIntent = new Intent(getApplicationContext(), Stop_Service_open_Activity.class);
        // All three schedulers use the same request code, target and flags, so their
        // PendingIntents match, and a later set replaces an earlier alarm instead of adding
        // another.
        hoursAlarmIntent = PendingIntent.getActivity(getApplicationContext(), 234324243, notificationIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (i * 3600) * 1000, hoursAlarmIntent);

    }

    /**
     * Same as scheduleHoursAlarm but in minutes: 5 gives 5*60*1000 = 300,000 ms.
     */
    private void scheduleMinutesAlarm() {
        int i = Integer.parseInt(delayText);
        Intent notificationIntent = new Intent(getApplicationContext(), Stop_Service_open_Activity.class);
        minutesAlarmIntent = PendingIntent.getActivity(getApplicationContext(), 234324243, notificationIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (i * 60) * 1000, minutesAlarmIntent);

    }

    /**
     * Same again but in seconds: the default delay text of 60 gives 60,000 ms.
     */
    private void scheduleSecondsAlarm() {
        int i = Integer.parseInt(delayText);
        Intent notificationIntent = new Intent(getApplicationContext(), Stop_Service_open_Activity.class);
        secondsAlarmIntent = PendingIntent.getActivity(getApplicationContext(), 234324243, notificationIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + i * 1000, secondsAlarmIntent);

    }

    private ViewGroup overlayView;


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // MATCH_PARENT in both directions with a translucent pixel format lets the spider float
        // over the whole screen while what lies behind stays visible.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,

                PixelFormat.TRANSLUCENT);

        // Plain assignment replaces the flags given to the constructor, so only
        // FLAG_LAYOUT_IN_SCREEN is set, placing the window against the full screen area.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;


        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent because the window manager, not a view hierarchy, will hold it.
        overlayView = (ViewGroup) inflater.inflate(R.layout.window_manager, null);

        layout = (RelativeLayout) overlayView.findViewById(R.id.relative_service);
        spiderImage = (ImageView) overlayView.findViewById(R.id.service_image);

        // The high-resolution animation is tried first, since decoding its frames is what can run
        // out of memory.
        try {
            spiderImage.setBackgroundResource(R.drawable.spiderxml_high);
            // The cast holds only if the drawable resource defines an AnimationDrawable.
            AnimationDrawable spiderAnimation = (AnimationDrawable) spiderImage.getBackground();
            spiderAnimation.start();
        } catch (OutOfMemoryError e) {
            // fall back to the smaller animation when memory is short
            spiderImage.setBackgroundResource(R.drawable.spiderxml_low);
            AnimationDrawable spiderAnimation = (AnimationDrawable) spiderImage.getBackground();
            spiderAnimation.start();
        }

        // The view is added after the animation has started, so it appears already moving;
        // onDestroy removes this same view.
        wm.addView(overlayView, params);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleanup runs only when onCreate got as far as inflating the overlay.
        if (overlayView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(overlayView);

            cancelNotification();

            Intent intent = new Intent();
            intent.setAction("com.tutorialspoint.CUSTOM_INTENT");
            // Sends the custom action as a broadcast so other components can react to the overlay
            // going away.
            sendBroadcast(intent);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Cancelling the pending stop alarm keeps it from reopening the app after the service
            // has already ended.
            alarmManager.cancel(secondsAlarmIntent);
            alarmManager.cancel(minutesAlarmIntent);
            alarmManager.cancel(hoursAlarmIntent);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Options holds the two spinner positions, and mypref holds the delay text under nameKey,
        // which defaults to 60.
        SharedPreferences sharedPrefs = getApplicationContext().
                getSharedPreferences("Options", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        int spinnerSelection = sharedPrefs.getInt("spinnerSelection1", 0);
        SharedPreferences prefs = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        delayText = prefs.getString("nameKey", "60");

        // spinnerSelection1 picks the unit: 0 for seconds, 1 for minutes, 2 for hours, with 0 as
        // the default. Any other value schedules no alarm, and an empty delay makes the service
        // stop itself instead.
        if (spinnerSelection == 0) {
            if (delayText.matches("")) {
                stopService(new Intent(getApplicationContext(), MyService.class));
            } else {
                scheduleSecondsAlarm();
            }
        }
        if (spinnerSelection == 1) {
            if (delayText.matches("")) {
                stopService(new Intent(getApplicationContext(), MyService.class));
            } else {
                scheduleMinutesAlarm();
            }
        }
        if (spinnerSelection == 2) {
            if (delayText.matches("")) {
                stopService(new Intent(getApplicationContext(), MyService.class));
            } else {
                scheduleHoursAlarm();
            }
        }
        // Position n from 0 to 19 maps to alpha (n+1)*0.05, so 9 gives 0.5. The default 19 makes
        // the overlay fully opaque, and values outside 0 to 19 leave the alpha unchanged.
        int spinnerSelection2 = sharedPrefs.getInt("spinnerSelection", 19);
        if (spinnerSelection2 == 0) {
            layout.setAlpha(0.05f);
        }
        if (spinnerSelection2 == 1) {
            layout.setAlpha(0.1f);
        }
        if (spinnerSelection2 == 2) {
            layout.setAlpha(0.15f);
        }
        if (spinnerSelection2 == 3) {
            layout.setAlpha(0.2f);
        }
        if (spinnerSelection2 == 4) {
            layout.setAlpha(0.25f);
        }
        if (spinnerSelection2 == 5) {
            layout.setAlpha(0.3f);
        }
        if (spinnerSelection2 == 6) {
            layout.setAlpha(0.35f);
        }
        if (spinnerSelection2 == 7) {
            layout.setAlpha(0.4f);
        }
        if (spinnerSelection2 == 8) {
            layout.setAlpha(0.45f);
        }
        if (spinnerSelection2 == 9) {
            layout.setAlpha(0.5f);
        }
        if (spinnerSelection2 == 10) {
            layout.setAlpha(0.55f);
        }
        if (spinnerSelection2 == 11) {
            layout.setAlpha(0.6f);
        }
        if (spinnerSelection2 == 12) {
            layout.setAlpha(0.65f);
        }
        if (spinnerSelection2 == 13) {
            layout.setAlpha(0.7f);
        }
        if (spinnerSelection2 == 14) {
            layout.setAlpha(0.75f);
        }
        if (spinnerSelection2 == 15) {
            layout.setAlpha(0.8f);
        }
        if (spinnerSelection2 == 16) {
            layout.setAlpha(0.85f);
        }
        if (spinnerSelection2 == 17) {
            layout.setAlpha(0.9f);
        }
        if (spinnerSelection2 == 18) {
            layout.setAlpha(0.95f);
        }
        if (spinnerSelection2 == 19) {
            layout.setAlpha(1.0f);
        }

        SharedPreferences pref2 = getSharedPreferences("com.example.myapp", MODE_PRIVATE);
        // "state" is the settings screen's enable switch. When it is false the notification uses
        // a transparent icon. It defaults to the app icon.
        boolean showNotificationIcon = pref2.getBoolean("state", true);
        int iconInt;
        if (showNotificationIcon) {
            iconInt = R.drawable.notif_icon;
        } else {
            iconInt = android.R.color.transparent;
        }


        // A sticky restart delivers a null intent, and then, as with an intent without an action,
        // no notification is posted.
        if (intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("com.truiton.foregroundservice.action.startforeground")) {

                    Intent notificationIntent = new Intent(this, StopNotify.class);
                    notificationIntent.setAction("com.truiton.foregroundservice.action.main");
                    // NEW_TASK with CLEAR_TASK starts StopNotify in a fresh task, which a launch
                    // from a notification needs.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                            notificationIntent, 0);

                    Notification notification = new NotificationCompat.Builder(this)
                            .setContentTitle("Spider on screen")
                            .setContentText("Tap here to remove Spider")
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setOngoing(true)
                            .setSmallIcon(iconInt)
                            .build();


                    // Running in the foreground with notification id 101 makes the system less
                    // likely to kill the service while the overlay shows.
                    startForeground(101,
                            notification);
                } else if (intent.getAction().
                        equals("com.truiton.foregroundservice.action.stopforeground")) {
                    // Removes the notification, then stopSelf ends the service and leads to
                    // onDestroy, which removes the overlay.
                    stopForeground(true);
                    stopSelf();
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }
}
