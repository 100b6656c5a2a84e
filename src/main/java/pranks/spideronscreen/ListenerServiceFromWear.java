/*
 * Receives messages from a paired Wear device and turns them into start or stop requests for
 * MyService. A start message first stores state7 as true in the hrdy preferences, which
 * UnlockService reads on screen-on. It then delivers the startforeground action to MyService
 * through an alarm. A stop message stops MyService directly.
 */
package pranks.spideronscreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Which branch runs depends only on messageEvent.getPath() matching one of the two action
 * strings. Any other value is logged and ignored.
 */
public class ListenerServiceFromWear extends WearableListenerService {

    private String TAG = "ants";

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(TAG, "onMessageReceived: " + messageEvent.getPath());

        if (messageEvent.getPath().equals("start_prank_service")) {
            Log.d(TAG, "Start prank service");
            SharedPreferences sp = getSharedPreferences("hrdy", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // state7 true tells UnlockService's screen-on handler to start the overlay again, and
            // Receiver sets it back to false. commit writes synchronously, so the flag is stored
            // before the service is started.
            editor.putBoolean("state7", true); //Storing info in shared preferences
            editor.commit();
            Intent notificationIntent = new Intent(getApplicationContext(), MyService.class);
            notificationIntent.setAction("com.truiton.foregroundservice.action.startforeground");
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 234324243, notificationIntent, 0);
            AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // RTC time 10 is milliseconds after the epoch and already in the past, so the alarm
            // fires at once and delivers the startforeground action to MyService.onStartCommand.
            alarmManager.setExact(AlarmManager.RTC, 10, pendingIntent);
        } else if (messageEvent.getPath().equals("stop_prank_service")) {
            Log.d(TAG, "Stop prank service");
            Intent notificationIntent = new Intent(getApplicationContext(), MyService.class);
            notificationIntent.setAction("com.truiton.foregroundservice.action.stopforeground");
            // stopService identifies the service by its component, so the action set here has no
            // effect; MyService.onDestroy does the cleanup.
            stopService(notificationIntent);
        }
    }

}
