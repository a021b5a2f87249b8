/*
 * Base for the app's activities. It creates an ActivityHelper in onCreate and passes the
 * activity's pause, resume and destroy on to the banner ad. The banner is pulled from each layout
 * in setContentView; a layout without R.id.banner_ads leaves bannerAds null, and the lifecycle
 * methods then skip it.
 */
package com.ralroza.videoslide.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import helper.ActivityHelper;

import com.ralroza.firebase.ads.BannerAds;
import com.ralroza.videoslide.R;

public abstract class BaseActivity extends AppCompatActivity {

    public ActivityHelper activityHelper;

    public BannerAds bannerAds;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityHelper = new ActivityHelper(this);
    }

    @Override
    public void onDestroy() {
        if (bannerAds != null) {
            bannerAds.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (bannerAds != null) {
            bannerAds.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (bannerAds != null) {
            bannerAds.resume();
        }
    }

    /**
     * activityHelper only exists after onCreate, so callbacks can't be registered before then.
     */
    public void registerCallback(ActivityHelper.Callback callback) {
        activityHelper.register(callback);
    }

    @Override
    public void setContentView(int layoutId) {
        super.setContentView(layoutId);
        // Runs after the layout is inflated, so every subclass picks up its banner just by setting
        // its content view.
        bannerAds = findViewById(R.id.banner_ads);
    }
}
