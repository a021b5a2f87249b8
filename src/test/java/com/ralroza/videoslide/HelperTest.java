/*
 * Robolectric tests of the help screen, reached from the wizard's help menu item. helper() opens
 * it through that item, and page() reads whichever fragment fills android.R.id.content at the
 * moment. click() taps a preference and runs pending work, so the fragment change or intent it
 * causes can be seen. The first test walks the list and the back stack of its pages; the second
 * checks the intent each outward item sends, with next() taking started activities in click order.
 */
package com.ralroza.videoslide;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.Prefs;

import com.ralroza.videoslide.activity.Helper;
import com.ralroza.videoslide.activity.VideoWizard;
import com.ralroza.videoslide.fragment.About;
import com.ralroza.videoslide.fragment.HelpPreference;
import com.ralroza.videoslide.fragment.MainScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelperTest extends AppTestBase {

    private Helper helper() {
        VideoWizard wizard = startWizard().get();
        shadowOf(wizard).clickMenuItem(R.id.action_help);
        // Clicking the menu item only records the started intent; Helper is then started from that
        // intent, so any extras the wizard adds are kept.
        Intent intent = shadowOf(wizard).getNextStartedActivity();
        assertEquals(Helper.class.getName(), intent.getComponent().getClassName());
        return start(Helper.class, intent).get();
    }

    private static Fragment page(Helper helper) {
        // Help pages replace one another in the content container, so this returns the page
        // currently shown.
        return helper.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Clicks the help preference with that key, as a tap on its row does. */
    private static void click(Helper helper, String key) {
        ((PreferenceFragmentCompat) page(helper)).findPreference(key).performClick();
        // Fragment transactions and dialogs are posted, so they must run before the caller reads
        // page() or the latest dialog.
        idle();
    }

    private static Intent next(Helper helper, String action) {
        // Consumes the next started activity, so calls must follow the order of the clicks that
        // started them.
        Intent intent = shadowOf(helper).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent;
    }

    @Test
    public void helpItemShowsTheListAndItsPages() {
        Helper helper = helper();
        PreferenceScreen screen = ((HelpPreference) page(helper)).getPreferenceScreen();
        String[] keys = {Prefs.ResourceKeys.keyMainScreen, Prefs.ResourceKeys.keyAbout,
                Prefs.ResourceKeys.keySendFeedback, Prefs.ResourceKeys.keyRateApp, Prefs.ResourceKeys.keyShareApp,
                Prefs.ResourceKeys.keyMoreApps, Prefs.ResourceKeys.keyPrivacyPolicy};
        int[] titles = {R.string.main_screen, R.string.about, R.string.send_feedback, R.string.rate_app,
                R.string.share_app, R.string.more_apps, R.string.privacy_policy};
        // The screen holds exactly these seven items in this order, each matching its key and
        // title resource.
        assertEquals(keys.length, screen.getPreferenceCount());
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], screen.getPreference(i).getKey());
            assertEquals(helper.getString(titles[i]), screen.getPreference(i).getTitle().toString());
        }

        click(helper, Prefs.ResourceKeys.keyAbout);
        assertTrue(page(helper) instanceof About);
        assertTrue(page(helper).getView().isShown());
        // Back from a page returns to the list; idle runs the back-stack pop before page() is read
        // again.
        helper.onBackPressed();
        idle();
        click(helper, Prefs.ResourceKeys.keyMainScreen);
        assertTrue(page(helper) instanceof MainScreen);
        helper.onBackPressed();
        idle();
        assertTrue(page(helper) instanceof HelpPreference);
        // With only the list left, back finishes the activity instead of popping a page.
        assertFalse(helper.isFinishing());
        helper.onBackPressed();
        assertTrue(helper.isFinishing());
    }

    @Test
    public void helpItemsSendTheirIntents() {
        Helper helper = helper();
        // The app's web store address, expected inside the shared text.
        String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();

        click(helper, Prefs.ResourceKeys.keyRateApp);
        Intent rate = next(helper, Intent.ACTION_VIEW);
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), rate.getData());
        // Rating opens a market: Uri aimed at the store app's package.
        assertEquals("com.android.vending", rate.getPackage());

        click(helper, Prefs.ResourceKeys.keyShareApp);
        // Sharing goes through a chooser whose inner ACTION_SEND text carries the store link.
        Intent share = next(helper, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(store));

        click(helper, Prefs.ResourceKeys.keySendFeedback);
        assertEquals("mailto", next(helper, Intent.ACTION_SENDTO).getData().getScheme());

        click(helper, Prefs.ResourceKeys.keyPrivacyPolicy);
        assertEquals(Uri.parse(helper.getString(R.string.privacy_policy_url)),
                next(helper, Intent.ACTION_VIEW).getData());

        // More apps: the exit prompt's list, whose tap opens the store and leaves the help open.
        click(helper, Prefs.ResourceKeys.keyMoreApps);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView apps = dialog.findViewById(R.id.recycler_view);
        // The more-apps dialog lists six apps.
        assertEquals(6, apps.getAdapter().getItemCount());
        // measure(0, 0) passes UNSPECIFIED specs, and layout then gives the list screen bounds so
        // position 0 gets a view holder.
        apps.measure(0, 0);
        apps.layout(0, 0, 1080, 1920);
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(next(helper, Intent.ACTION_VIEW).getData().toString().startsWith("market://details?id="));
        // Opening the store from this dialog leaves the help screen running.
        assertFalse(helper.isFinishing());
    }
}
