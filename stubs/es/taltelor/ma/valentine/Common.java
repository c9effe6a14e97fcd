package es.taltelor.ma.valentine;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad and analytics services, which are not rebuilt here: each call only logs
 * that no such service is present.
 */
public class Common {

    public static void analytics(Activity activity) {
        Log.i("Common", "No analytics service here: " + activity.getLocalClassName());
    }

    public void cargarBannerOp(Activity activity) {
        Log.i("Common", "No ad service here: no banner in " + activity.getLocalClassName());
    }

    public void cargarInterstitialOp(Activity activity) {
        Log.i("Common", "No ad service here: no interstitial in " + activity.getLocalClassName());
    }
}
