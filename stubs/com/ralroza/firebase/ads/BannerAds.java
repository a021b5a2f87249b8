// Stand-in for the ad SDK's banner view (ads are not part of this project): an empty frame that
// never loads an ad; pause, resume and destroy only record the screen's state.
package com.ralroza.firebase.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerAds extends FrameLayout {
    public String state = "created";

    public BannerAds(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "resumed";
    }

    public void destroy() {
        state = "destroyed";
    }
}
