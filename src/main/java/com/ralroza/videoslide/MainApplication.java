/*
 * When the application process starts, preferences are initialized first and then the ad manager.
 */
package com.ralroza.videoslide;

import android.app.Application;

import app.ads.AdManager;
import app.media2.Prefs;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.initialize(this);
        AdManager.initAds(this);
    }
}
