// Stand-in for the ad SDK's native-ad loader (ads are not part of this project): no ad is ever
// loaded, so there is nothing to show or release.
package ads;

import android.app.Activity;
import android.view.ViewGroup;

public class NativeAdLoader {
    public NativeAdLoader(Activity activity) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void showNativeAd(ViewGroup container, int layoutId) {
    }

    public void destroy() {
    }
}
