/*
 * Runs VideoWizard tests for the exit prompt. Pressing back opens a dialog that draws six
 * more-apps entries. Tapping an entry opens that app's store listing and finishes the wizard. No
 * dismisses the dialog, and a second back draws a different six. Yes finishes the wizard, and with
 * no network back finishes at once. The tests also follow the banner state through the lifecycle,
 * and check the AdsConfig date rules and the parsing of the more-apps list.
 */
package com.ralroza.videoslide;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;
import app.moreapps.MoreAppsAdapter;

import com.ralroza.videoslide.activity.VideoWizard;

import model.AdsConfig;
import model.MoreApp;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExitPromptTest extends AppTestBase {

    /**
     * Returns the latest dialog shown. This is null when back opened none.
     */
    private static AlertDialog back(VideoWizard wizard) {
        wizard.onBackPressed();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A dialog's RecyclerView has no size in tests. Measuring and laying it out at a phone-sized
     * frame makes it bind view holders, so positions can be clicked.
     */
    private static RecyclerView apps(AlertDialog dialog) {
        RecyclerView apps = dialog.findViewById(R.id.recycler_view);
        apps.measure(0, 0);
        apps.layout(0, 0, 1080, 1920);
        return apps;
    }

    /**
     * Reads the adapter's visibleItems after layout, so the list holds exactly the entries drawn.
     */
    private static List<String> drawn(AlertDialog dialog) {
        List<String> packages = new ArrayList<>();
        for (MoreApp app : ((MoreAppsAdapter) apps(dialog).getAdapter()).visibleItems) {
            packages.add(app.getPackageName());
        }
        return packages;
    }

    @Test
    public void backShowsSixAppsAndATapOpensItsStoreListing() {
        VideoWizard wizard = startWizard().get();
        AlertDialog dialog = back(wizard);
        assertTrue(dialog.isShowing());
        assertFalse(wizard.isFinishing());
        assertEquals(wizard.getString(R.string.yes), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // Both buttons are expected to carry the same text colour, compared as a packed int.
        assertEquals(-151710, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getCurrentTextColor());
        assertEquals(-151710, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getCurrentTextColor());
        List<String> packages = drawn(dialog);
        assertEquals(6, packages.size());

        // A tap on the third entry should ask for the store app with a market uri for that entry's
        // package. It should also close the dialog and finish the wizard.
        apps(dialog).findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent store = shadowOf(wizard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + packages.get(2)), store.getData());
        assertEquals("com.android.vending", store.getPackage());
        assertFalse(dialog.isShowing());
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void noCancelsThenASecondBackDrawsAgainAndYesCloses() {
        VideoWizard wizard = startWizard().get();
        AlertDialog first = back(wizard);
        List<String> before = drawn(first);
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(first.isShowing());
        assertFalse(wizard.isFinishing());

        AlertDialog second = back(wizard);
        assertTrue(second.isShowing());
        assertEquals(6, drawn(second).size());
        // Each back draws a fresh selection, so the second six differ from the first.
        assertNotEquals(before, drawn(second));
        second.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void withoutAConnectionBackClosesTheApp() {
        VideoWizard wizard = startWizard().get();
        // A null active network makes back finish right away with no dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(back(wizard));
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void bannerFollowsItsScreen() {
        ActivityController<VideoWizard> controller = startWizard();
        VideoWizard wizard = controller.get();
        // The banner field is the view found in the layout, and its state follows each step of the
        // lifecycle.
        assertEquals(wizard.findViewById(R.id.banner_ads), wizard.bannerAds);
        assertEquals("resumed", wizard.bannerAds.state);
        controller.pause();
        assertEquals("paused", wizard.bannerAds.state);
        controller.stop().destroy();
        assertEquals("destroyed", wizard.bannerAds.state);
    }

    @Test
    public void promptRules() {
        // The prompt shows from its dates on; a future, malformed or missing date keeps it off.
        assertTrue(new AdsConfig("01102019", "01102019", "01102019").isEnabled());
        // A date far in the future keeps isEnabled false.
        assertFalse(new AdsConfig("01102999", "01102019", "01102019").isEnabled());
        // There is no 31 February, and strict parsing rejects it.
        assertFalse(new AdsConfig("01102019", "31022020", "01102019").isEnabled());
        assertFalse(new AdsConfig("01102019", "01102019", null).isEnabled());
        // The app's own bundled config is expected to be enabled already.
        assertTrue(AdManager.getAdsConfig(app).isEnabled());

        // The app's own entry is left out of the more-apps list; malformed data gives none.
        String own = "[{\"appName\":\"Me\",\"packageName\":\"" + app.getPackageName() + "\"},"
                + "{\"appName\":\"Other\",\"iconUrl\":\"https://x/i.png\",\"packageName\":\"com.other\"}]";
        // The entry whose package matches the app's own package is dropped, so only "Other"
        // remains.
        List<MoreApp> apps = AdManager.parseMoreApps(app, own);
        assertEquals(1, apps.size());
        assertEquals("Other", apps.get(0).getName());
        assertEquals("https://x/i.png", apps.get(0).getIcon());
        // JSON that is not a list gives an empty result rather than an exception.
        assertTrue(AdManager.parseMoreApps(app, "{not a list").isEmpty());
    }
}
