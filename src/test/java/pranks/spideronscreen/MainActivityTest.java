/*
 * Runs the launcher screen against a package manager where only the frog prank counts as
 * installed. The frog package gets a launcher activity so it yields a launch intent, while the
 * other eight yield none. The test checks that this app's own launch intent resolves to
 * MainActivity, then reads each row's name and status label. It then follows clicks: the installed
 * app launches, a missing one opens its store page, and the settings button opens Main2Activity.
 */
package pranks.spideronscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherListsTheNinePranksAndOpensThemOrTheirStorePages() {
        PackageInfo frog = new PackageInfo();
        frog.packageName = "pranks.frogonscreen";
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Installing the package alone is not enough: getLaunchIntentForPackage also needs an
        // activity with a MAIN/LAUNCHER filter, added below.
        packages.installPackage(frog);
        ComponentName frogHome = new ComponentName("pranks.frogonscreen", "pranks.frogonscreen.Home");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addActivityIfNotPresent(frogHome);
        packages.addIntentFilterForActivity(frogHome, launcher);
        // Building MainActivity from this intent confirms the manifest marks it as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("pranks.spideronscreen");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(9, list.getAdapter().getCount());
        String[] shown = new String[9];
        for (int i = 0; i < 9; i++) {
            // A null convertView makes the adapter inflate a fresh row for each position.
            android.view.View row = list.getAdapter().getView(i, null, list);
            shown[i] = ((TextView) row.findViewById(R.id.item)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.textView1)).getText();
        }
        assertEquals("Ants on Screen: Free in the Google Play Store", shown[0]);
        // Position 3 is the only row whose package was installed, so it alone reads "Click to
        // open".
        assertEquals("Frog on Screen: Click to open", shown[3]);
        assertEquals("Snake on Screen: Free in the Google Play Store", shown[8]);

        ShadowActivity shadow = shadowOf(activity);
        // A null view is enough, since the click handler uses only the position. 3 maps to the
        // frog package and launches frogHome.
        list.performItemClick(null, 3, 3);
        assertEquals(frogHome, shadow.getNextStartedActivity().getComponent());
        // Position 8 is not installed, so the fallback view intent carries the snake package's
        // store page.
        list.performItemClick(null, 8, 8);
        assertEquals("https://play.google.com/store/apps/details?id=pranks.snakeonscreen",
                shadow.getNextStartedActivity().getDataString());
        activity.findViewById(R.id.open_settings).performClick();
        assertEquals(Main2Activity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
