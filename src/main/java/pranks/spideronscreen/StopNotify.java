/*
 * Opened from the foreground notification: stops MyService, whose onDestroy removes the spider,
 * then opens MainActivity and finishes, leaving no screen of its own.
 */
package pranks.spideronscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StopNotify extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stopService(new Intent(StopNotify.this,MyService.class));
        Intent intent2 = new Intent(StopNotify.this, MainActivity.class);
        startActivity(intent2);

        finish();
    }
}
