/*
 * Keeps a runtime receiver for screen on and screen off and uses it to bring the spider back each
 * time the screen turns on. onStartCommand builds and registers the receiver. On screen on, the
 * receiver reads state7 from the hrdy preferences and after1 from the after preferences. It starts
 * MyService with the startforeground action when state7 is true and after1 is false, and stops
 * MyService when state7 is false. onDestroy unregisters the receiver.
 */
package pranks.spideronscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

public class UnlockService extends Service {

    /**
     * The single registered receiver, replaced on every start; the old one is unregistered first,
     * so at most one instance stays registered.
     */
    private BroadcastReceiver mReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            getApplicationContext().unregisterReceiver(mReceiver);
        }

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

               // Screen on and off broadcasts reach only receivers registered at runtime, so this
               // one is built and registered here, in place of the one an earlier start registered.
               if (mReceiver != null) {
                   getApplicationContext().unregisterReceiver(mReceiver);
               }
               mReceiver = new BroadcastReceiver() {

           public void onReceive(Context context, Intent intent) {

               Log.i("[BroadcastReceiver]", "MyReceiver");

               if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                   Log.i("[BroadcastReceiver]", "Screen ON");

                   SharedPreferences sp = getSharedPreferences("hrdy", MODE_PRIVATE);

                   // ListenerServiceFromWear sets state7 to true and Receiver sets it to false;
                   // when nothing is stored it reads as false.
                   if (sp.getBoolean("state7", false)) {

                       SharedPreferences sp2 = getSharedPreferences("after", MODE_PRIVATE);
                       boolean after1 = sp2.getBoolean("after1", false);
                       // When after1 is true the overlay is not started, though a running one is
                       // not stopped either.
                       if (!after1) {
                           Intent notificationIntent2 = new Intent(UnlockService.this, MyService.class);
                           notificationIntent2.setAction("com.truiton.foregroundservice.action.startforeground");
                           startService(notificationIntent2);
                       }


                   }else{
                   // stopService ignores the action and leaves a service that is not running as it
                   // is, so repeated screen-on events are harmless here.
                   Intent notificationIntent2 = new Intent(UnlockService.this, MyService.class);
                   notificationIntent2.setAction("com.truiton.foregroundservice.action.startforeground");
                   stopService(notificationIntent2);
               }

               } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                   // Screen off only logs; a running overlay stays until the service is stopped
                   // elsewhere.
                   Log.i("[BroadcastReceiver]", "Screen OFF");

               }

           }

        };

        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // Each onStartCommand registers the new receiver instance for both actions.
        getApplicationContext().registerReceiver(mReceiver, screenStateFilter);

        screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        getApplicationContext().registerReceiver(mReceiver, screenStateFilter);


        // START_STICKY lets the system recreate the service, which registers the receiver again;
        // onDestroy unregisters it.
        return START_STICKY;
    }
}
