/*
 * Target of MyService's timer alarms: when the delay runs out it stops MyService, opens
 * MainActivity in its place and finishes itself.
 */
package pranks.spideronscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Stop_Service_open_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stopService(new Intent(Stop_Service_open_Activity.this,MyService.class));
        Intent i=new Intent(Stop_Service_open_Activity.this,MainActivity.class);
        startActivity(i);
        finish();
    }
}
