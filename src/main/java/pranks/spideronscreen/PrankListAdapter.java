/*
 * Fills a list of other prank apps, one row per name, each with an image and a status line.
 * getView builds each row from the parallel name and image arrays. For the first nine positions it
 * asks the package manager through isAppInstalled whether the matching app exists. It then shows
 * either an open hint or a store hint.
 */
package pranks.spideronscreen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class PrankListAdapter extends ArrayAdapter<String> {
    private final Activity activity;
    private final String[] prankNames;
    private final Integer[] prankImages;

    /**
     * prankNames and prankImages are indexed by the same position, so prankImages needs at least
     * as many entries as prankNames.
     */
    public PrankListAdapter(Activity activity, String[] prankNames, Integer[] prankImages) {
        super(activity, R.layout.mylist, prankNames);

        this.activity=activity;
        this.prankNames=prankNames;
        this.prankImages=prankImages;
    }
    /**
     * Returns true when the package manager knows the package. getPackageInfo throws
     * NameNotFoundException for an unknown name, which counts as not installed. GET_ACTIVITIES
     * only adds detail to the lookup and does not change the answer.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = activity.getPackageManager();
        boolean appinstalled;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appinstalled=true;
        } catch (PackageManager.NameNotFoundException e) {
            appinstalled=false;
        }
        return appinstalled;
    }
    @Override
    public View getView(int position,View view,ViewGroup parent) {
        LayoutInflater inflater=activity.getLayoutInflater();
        // A new row is inflated on every call and the passed-in view is not reused; with a null
        // parent, attachToRoot has no effect.
        View rowView=inflater.inflate(R.layout.mylist, null,true);

        TextView prankNameTextView = (TextView) rowView.findViewById(R.id.item);
        ImageView prankImageImageView = (ImageView) rowView.findViewById(R.id.icon);
        TextView propertyText = (TextView) rowView.findViewById(R.id.textView1);

        prankNameTextView.setText(prankNames[position]);
        // Position indexes both arrays, so a position past the end of prankImages throws
        // ArrayIndexOutOfBoundsException.
        prankImageImageView.setImageResource(prankImages[position]);


        // Positions 0 to 8 map to fixed package names in this order, which must follow the order
        // of prankNames. Rows past 8 keep the text from the layout.
        if(position==0){
            // An installed app shows Click to open, otherwise the row points to the free store
            // listing. The lookup runs each time the row is drawn, and positions 1 to 8 repeat it
            // with their own package.
            boolean b=isAppInstalled("pranks.antsonscreen");
            if(b){
                propertyText.setText("Click to open");
            }else{
                propertyText.setText("Free in the Google Play Store");
            }
        }

        if(position==1){
            boolean b=isAppInstalled("pranks.bugsonscreen");
            if(b){
                propertyText.setText("Click to open");
            }else{
                propertyText.setText("Free in the Google Play Store");
            }
        }
        if(position==2){
            boolean b=isAppInstalled("pranks.earthwormonscreen");
            if(b){
                propertyText.setText("Click to open");
            }else{
                propertyText.setText("Free in the Google Play Store");
            }
        }
        if(position==3){
            boolean b=isAppInstalled("pranks.frogonscreen");
            if(b){
                propertyText.setText("Click to open");
            }else{
                propertyText.setText("Free in the Google Play Store");
            }
        }
        if(position==4){
            boolean b=isAppInstalled("pranks.ladybugsonscreen");
            if(b){
                propertyText.setText("Click to open");
            }else{
                propertyText.setText("Free in the Google Play Store");
            }
        }
        if(position==5){
            boolean b=isAppInstalled("pranks.lizardonscreen");
            if(b){
                propertyText.setText("Click to open");
            }else{
                propertyText.setText("Free in the Google Play Store");
            }
        }
        if(position==6){
            boolean b=isAppInstalled("pranks.mouseonscreen");
            if(b){
                propertyText.setText("Click to open");
            }else{
                propertyText.setText("Free in the Google Play Store");
            }
        }
        if(position==7){
            boolean b=isAppInstalled("pranks.snailonscreen");
            if(b){
                propertyText.setText("Click to open");
            }else{
                propertyText.setText("Free in the Google Play Store");
            }
        }
        if(position==8){
            boolean b=isAppInstalled("pranks.snakeonscreen");
            if(b){
                propertyText.setText("Click to open");
            }else{
                propertyText.setText("Free in the Google Play Store");
            }
        }
        return rowView;
    }
}
