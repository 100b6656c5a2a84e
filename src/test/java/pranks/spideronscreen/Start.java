/*
 * Resolves the launcher activity's class by name from this package's own launch intent, so the
 * manifest decides which screen runs. It then builds that activity fully and prints its title, the
 * settings button label and one line per list row. The view lookups assume the launcher layout has
 * open_settings and list; a layout without them fails with a NullPointerException.
 */
package pranks.spideronscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: launches the activity that the manifest names as
 * launcher and prints what its first screen shows. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null if the manifest declares no MAIN/LAUNCHER activity, in which case the next line
        // throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The cast is unchecked, so a non-Activity class would fail only when buildActivity uses
        // it.
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // Passing the launch intent gives the activity the same intent it would get from the home
        // screen.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Launched " + launcher.getSimpleName() + ": " + activity.getTitle());
        System.out.println("[" + ((Button) activity.findViewById(R.id.open_settings)).getText() + "]");
        ListView list = (ListView) activity.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView inflates a fresh row each time. The name and status labels are
            // joined with " | ".
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.item)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.textView1)).getText());
        }
    }
}
