/*
 * Stops MyService, which removes the overlay in its onDestroy, and finishes at once without
 * showing any content.
 */
package pranks.spideronscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class StopService extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stopService(new Intent(StopService.this, MyService.class));
        finish();
    }
}
