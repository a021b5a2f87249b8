// Stand-in for the ad SDK's activity helper (ads are not part of this project): it would show an
// interstitial before running a callback; here no ad is ever shown and the callback runs at once.
package helper;

import android.app.Activity;

public class ActivityHelper {
    public final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void register(Callback callback) {
        if (callback != null) callback.onResult(false);
    }

    public interface Callback {
        /**
         * @param read whether an ad was shown first
         */
        void onResult(boolean read);
    }
}
