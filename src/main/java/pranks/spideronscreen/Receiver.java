/*
 * Clears the state7 flag in the hrdy preferences for any broadcast it receives, so UnlockService's
 * screen-on handler stops MyService instead of starting it again.
 */
package pranks.spideronscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Receiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        SharedPreferences sp = context.getSharedPreferences("hrdy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean("state7", false); //Storing boolean
        editor.commit();
    }
}
