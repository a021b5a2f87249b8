/*
 * Robolectric tests of how the wizard opens: its empty first screen, closing when storage
 * permission is refused, and bringing back the previous session. In the session test, values set
 * on a first wizard must reappear in a second wizard started after the first has been paused,
 * stopped and destroyed.
 */
package com.ralroza.videoslide;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media2.Prefs;

import com.ralroza.videoslide.activity.VideoWizard;
import com.ralroza.videoslide.model.Image;
import com.ralroza.videoslide.model.Sound;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsTheEmptyWizard() {
        // MainApplication ran Prefs.initialize and AdManager.initAds against the stand-ins.
        assertEquals("key_about", Prefs.ResourceKeys.keyAbout);
        VideoWizard wizard = startWizard().get();

        assertNotNull(wizard.getSupportActionBar());
        // A visible no_images with images_container gone is the empty state; the session test
        // checks the reverse.
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.no_images).getVisibility());
        assertEquals(View.GONE, wizard.findViewById(R.id.images_container).getVisibility());
        assertEquals(wizard.getString(R.string.select_music), wizard.musicTitle.getText().toString());
        assertEquals(wizard.getString(R.string.select_style), wizard.styleName.getText().toString());
        // The filter list holds ten thumbnails, and filter_default is the one chosen at the start.
        assertEquals(10, ((RecyclerView) wizard.findViewById(R.id.filter_list)).getAdapter().getItemCount());
        assertEquals(R.drawable.filter_default, wizard.filterAdapter.getSelectedId());
        // Unlike the denied-permission test, which builds the activity directly rather than
        // through startWizard, this wizard stays open.
        assertFalse(wizard.isFinishing());
    }

    @Test
    public void deniedStoragePermissionClosesTheWizard() {
        // Built directly rather than through startWizard, so the wizard asks for its permissions
        // on setup and the test can answer them.
        VideoWizard wizard = Robolectric.buildActivity(VideoWizard.class).setup().get();
        String[] asked = shadowOf(wizard).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_EXTERNAL_STORAGE));

        // The answer uses request code 1234 and has a single PERMISSION_DENIED entry even if more
        // permissions were asked; that is enough to finish the wizard.
        wizard.onRequestPermissionsResult(1234, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(wizard.isFinishing());
    }

    /**
     * Values set straight on the first wizard's fields must reach the second wizard: two photos in
     * order, the song's title, the Window style name and the gray filter.
     */
    @Test
    public void theLastSessionIsShownAgain() throws Exception {
        File one = picture("one.png", 0xFFFF0000);
        File two = picture("two.png", 0xFF00FF00);
        File song = file("Music/song.mp3", 100);
        ActivityController<VideoWizard> first = startWizard();
        VideoWizard wizard = first.get();
        wizard.imagesAdapter.setImages(Arrays.asList(new Image(1, one.getPath()), new Image(2, two.getPath())));
        wizard.musicIndex = 1;
        wizard.music = new Sound(7, "Artist", "Song", song.getPath(), 61000);
        wizard.effectId = R.id.rb_window;
        wizard.filterAdapter.selectThumbnail(R.drawable.filter_gray);
        // The second wizard is started only after the first has gone through pause, stop and
        // destroy.
        first.pause().stop().destroy();

        VideoWizard again = startWizard().get();
        assertEquals(2, again.imagesAdapter.getItemCount());
        // Index 1 must hold the second path, so the order is checked and not just the count.
        assertEquals(two.getPath(), again.imagesAdapter.getImage(1).path);
        assertEquals("Song", ((TextView) again.findViewById(R.id.music_title)).getText().toString());
        // effectId rb_window must come back as the window string on the style label.
        assertEquals(wizard.getString(R.string.window), again.styleName.getText().toString());
        assertEquals(R.drawable.filter_gray, again.filterAdapter.getSelectedId());
        assertEquals(View.VISIBLE, again.findViewById(R.id.images_container).getVisibility());
    }
}
