/*
 * Runs the help screen: it shows the HelpPreference list and answers each preference click by its
 * key. Some keys start outside activities, such as the browser for the privacy policy, a share
 * chooser, a feedback mail and the store listing. Others open the more-apps dialog, or replace the
 * list with the About or main-screen page on the back stack so that back returns to the list.
 */
package com.ralroza.videoslide.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import app.ads.AdManager;
import app.media2.Prefs;
import app.moreapps.ExitDialog;

import com.ralroza.videoslide.R;
import com.ralroza.videoslide.fragment.About;
import com.ralroza.videoslide.fragment.HelpPreference;
import com.ralroza.videoslide.fragment.MainScreen;

/**
 * The help screen: the HelpPreference list, whose clicks land here. About and the main-screen
 * page open over the list, and back returns to it.
 */
public class Helper extends AppCompatActivity implements Preference.OnPreferenceClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the current fragment by itself. Adding
        // the list again would put a second copy over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HelpPreference())
                    .commit();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The key is compared against each Prefs.ResourceKeys constant in turn. The constant comes
        // first in each comparison, so a preference without a key just falls through to false.
        String key = preference.getKey();
        // Built on every click but read only by the share branch, where it follows the app name in
        // the shared text.
        String storeUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
        if (Prefs.ResourceKeys.keyPrivacyPolicy.equals(key)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
        } else if (Prefs.ResourceKeys.keyMoreApps.equals(key)) {
            ExitDialog moreApps = new ExitDialog(this);
            moreApps.setFinishOnAction(false);
            moreApps.showMoreAppsDialog();
        } else if (Prefs.ResourceKeys.keyRateApp.equals(key)) {
            AdManager.openStoreListing(this, getPackageName());
        } else if (Prefs.ResourceKeys.keyShareApp.equals(key)) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " " + storeUrl);
            startActivity(Intent.createChooser(share, getString(R.string.share)));
        } else if (Prefs.ResourceKeys.keyAbout.equals(key)) {
            showPage(new About());
        } else if (Prefs.ResourceKeys.keyMainScreen.equals(key)) {
            showPage(new MainScreen());
        } else if (Prefs.ResourceKeys.keySendFeedback.equals(key)) {
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)))
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)));
        } else {
            // Returning false leaves unknown keys to the preference's own default click handling.
            return false;
        }
        return true;
    }

    private void showPage(Fragment page) {
        // Each page replaces whatever is in the content container and is pushed onto the back
        // stack. Back pops one page and shows the list again.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, page)
                .addToBackStack(null)
                .commit();
    }
}
