/*
 * Fills a ListView from three parallel arrays and answers taps on it and on the settings button.
 * The adapter gets the names and icons. A row click uses its position only to pick a package name.
 * The package manager then decides between launching that app and opening its store page, so
 * nothing about installed state is cached here. All work happens in onCreate; the listeners close
 * over this activity and read its arrays when a tap arrives.
 */
package pranks.spideronscreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

/**
 * Home screen. It lists the sibling prank apps through PrankListAdapter and opens the settings
 * screen.
 */
public class MainActivity extends AppCompatActivity {

    // The three arrays follow the package order that PrankListAdapter checks by position.
    String[] prankNames = {"Ants on Screen", "Bugs on Screen", "Earthworm on Screen",
            "Frog on Screen", "Ladybugs on Screen", "Lizard on Screen", "Mouse on Screen",
            "Snail on Screen", "Snake on Screen"};
    /**
     * A click on row p opens prankPackages[p]. For example, position 3 gives
     * "pranks.frogonscreen". Reordering one array without the others sends a row to the wrong app.
     */
    String[] prankPackages = {"pranks.antsonscreen", "pranks.bugsonscreen",
            "pranks.earthwormonscreen", "pranks.frogonscreen", "pranks.ladybugsonscreen",
            "pranks.lizardonscreen", "pranks.mouseonscreen", "pranks.snailonscreen",
            "pranks.snakeonscreen"};
    /**
     * Boxed drawable resource ids, handed to the adapter together with prankNames. The click
     * handler never reads them.
     */
    Integer[] prankImages = {R.drawable.ic_ants, R.drawable.ic_bugs, R.drawable.ic_earthworm,
            R.drawable.ic_frog, R.drawable.ic_ladybugs, R.drawable.ic_lizard, R.drawable.ic_mouse,
            R.drawable.ic_snail, R.drawable.ic_snake};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which return null until the layout is
        // inflated.
        setContentView(R.layout.activity_main);

        ListView prankList = (ListView) findViewById(R.id.list);
        // The activity is passed as the adapter's Context, so rows are inflated with this screen's
        // theme.
        prankList.setAdapter(new PrankListAdapter(MainActivity.this, prankNames, prankImages));
        prankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An installed app has a launch intent; for any other its store page opens.
                Intent i = getPackageManager().getLaunchIntentForPackage(prankPackages[position]);
                // getLaunchIntentForPackage also returns null for an installed package that has no
                // launcher activity, so such an app gets its store page too.
                if (i == null) {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + prankPackages[position]));
                }
                startActivity(i);
            }
        });

        Button settingsButton = (Button) findViewById(R.id.open_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explicit intent, so only Main2Activity in this package can receive it.
                startActivity(new Intent(MainActivity.this, Main2Activity.class));
            }
        });
    }
}
