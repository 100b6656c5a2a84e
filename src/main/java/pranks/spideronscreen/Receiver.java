package pranks.spideronscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Clears state7, so UnlockService no longer restarts MyService when the screen turns on.
 */
public class Receiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        SharedPreferences sp = context.getSharedPreferences("hrdy", Context.MODE_PRIVATE);
        boolean state7= sp.getBoolean("state7", false);

        SharedPreferences.Editor Ed=sp.edit();
        Ed.putBoolean("state7", false); //Storing boolean
        Ed.commit();

        state7=false;
    }
}
