/*
 * Robolectric tests of the wizard's preview side: picking a style in EffectSelector and getting it
 * back as a result, filter thumbnails that reach the player's renderer and survive recreation,
 * playing, pausing, seeking and running out the preview, and the restore menu item clearing both
 * the screen and the stored session. addPhotos is shared with SaveTest and loads pictures through
 * the same picker result a user's choice would produce. movie() turns a player's PhotoMovie into a
 * comparable "type:uri,uri" string and fails if any photo lacks a bitmap.
 */
package com.ralroza.videoslide;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.media2.AlbumLoader;
import app.media2.Prefs;
import app.slideshow.picker.ThumbnailPickerAdapter;

import com.ralroza.videoslide.activity.EffectSelector;
import com.ralroza.videoslide.activity.VideoWizard;
import com.ralroza.videoslide.model.Image;
import com.ralroza.videoslide.model.Sound;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import filter.GrayFilter;
import movie.PhotoMovie;
import movie.PhotoMoviePlayer;
import photo.BitmapPhotoData;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StyleFilterPreviewTest extends AppTestBase {

    /**
     * The photos come back from ImageSelector (request 15) as the add button asks for them.
     */
    static void addPhotos(VideoWizard wizard, File... files) {
        // The click starts the picker for a result. receiveResult answers that exact intent, so
        // the wizard matches it to its own request code.
        wizard.findViewById(R.id.btn_add_image).performClick();
        List<Image> images = new ArrayList<>();
        // Ids run from 1 in the order the files are passed, so the first file gets id 1.
        for (File file : files) images.add(new Image(images.size() + 1, file.getPath()));
        shadowOf(wizard).receiveResult(shadowOf(wizard).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, AlbumLoader.createImagesIntent(images));
        // Runs the work the result posted to the main looper before the caller checks the wizard.
        idle();
    }

    /**
     * The movie's type and the pictures it shows, as "type:uri,uri".
     */
    private static String movie(PhotoMoviePlayer player) {
        PhotoMovie movie = player.getPhotoMovie();
        StringBuilder text = new StringBuilder(movie.type + ":");
        for (int i = 0; i < movie.getPhotoSource().size(); i++) {
            // Throws ClassCastException if the source holds any photo type other than
            // BitmapPhotoData.
            BitmapPhotoData photo = (BitmapPhotoData) movie.getPhotoSource().get(i);
            assertNotNull(photo.getBitmap());
            // No comma goes before the first URI, so two photos read "type:uri1,uri2".
            text.append(i == 0 ? "" : ",").append(photo.uri);
        }
        return text.toString();
    }

    /**
     * Gives 0 when the play button has no drawable, otherwise the resource it was created from.
     * The tests read 0 while playing and btn_play_video while paused.
     */
    private static int playIcon(VideoWizard wizard) {
        return wizard.playButton.getDrawable() == null ? 0
                : shadowOf(wizard.playButton.getDrawable()).getCreatedFromResId();
    }

    /**
     * Covers the style request (code 14), the selector's own preview and fab result, the wizard's
     * style preview, and reopening the selector with the style already checked.
     */
    @Test
    public void styleIsChosenInEffectSelector() {
        VideoWizard wizard = startWizard().get();
        wizard.findViewById(R.id.btn_select_style).performClick();
        ShadowActivity.IntentForResult request = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(14, request.requestCode);

        // Nothing checked: the default effect plays, and the fab gives no result.
        EffectSelector selector = start(EffectSelector.class, request.intent).get();
        assertEquals(-1, selector.effectGroup.getCheckedRadioButtonId());
        // Before any choice, the selector previews movie type 0 over two drawable resources.
        assertEquals("0:drawable://2131165475,drawable://2131165476", movie(selector.effectPlayer));
        selector.findViewById(R.id.fab).performClick();
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());

        selector = start(EffectSelector.class, request.intent).get();
        // Checking rb_window switches the preview to type 4 over the same two drawables and starts
        // it playing.
        selector.findViewById(R.id.rb_window).performClick();
        idle();
        assertEquals("4:drawable://2131165475,drawable://2131165476", movie(selector.effectPlayer));
        assertTrue(selector.effectPlayer.isPlaying());
        selector.findViewById(R.id.fab).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // The selector's result intent is handed back to the wizard under the original request.
        shadowOf(wizard).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        idle();

        assertEquals(wizard.getString(R.string.window), wizard.styleName.getText().toString());
        assertEquals(View.GONE, wizard.styleIcon.getVisibility());
        assertEquals(View.VISIBLE, wizard.stylePreview.getVisibility());
        // The wizard's style preview is also type 4, but over its own pair of drawables rather
        // than the selector's.
        assertEquals("4:drawable://2131165462,drawable://2131165463", movie(wizard.stylePlayer));
        assertTrue(wizard.stylePlayer.isPlaying());
        // Advancing the looper clock seven seconds checks that the style preview is still playing
        // later on.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(wizard.stylePlayer.isPlaying());

        // Opened again, the selector checks the wizard's style.
        wizard.findViewById(R.id.btn_select_style).performClick();
        selector = start(EffectSelector.class, shadowOf(wizard).getNextStartedActivityForResult().intent).get();
        assertEquals(R.id.rb_window, selector.effectGroup.getCheckedRadioButtonId());
        assertEquals(4, selector.effectPlayer.getPhotoMovie().type);
    }

    /**
     * A tap selects the thumbnail and sets the matching filter on the player's renderer.
     * filter_default clears the filter to null, and the gray choice survives recreate().
     */
    @Test
    public void filterTapReachesTheRendererAndIsKept() {
        ActivityController<VideoWizard> controller = startWizard();
        VideoWizard wizard = controller.get();
        RecyclerView list = wizard.findViewById(R.id.filter_list);
        list.findViewHolderForAdapterPosition(3).itemView.performClick(); // filter_gray
        idle();
        // The holder is fetched again after idle(), so the checks see the row as it was rebound
        // after the tap.
        ThumbnailPickerAdapter.ThumbnailViewHolder gray =
                (ThumbnailPickerAdapter.ThumbnailViewHolder) list.findViewHolderForAdapterPosition(3);
        assertEquals(R.drawable.filter_gray, shadowOf(gray.image.getDrawable()).getCreatedFromResId());
        assertTrue(gray.image.isSelected());
        assertFalse(((ThumbnailPickerAdapter.ThumbnailViewHolder) list.findViewHolderForAdapterPosition(0)).image.isSelected());
        assertTrue(wizard.videoPlayer.getMovieRenderer().getFilter() instanceof GrayFilter);

        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // filter_default
        // No idle() is needed here: going back to the default reaches the renderer at once.
        assertNull(wizard.videoPlayer.getMovieRenderer().getFilter());

        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // recreate() destroys and rebuilds the activity; the gray filter chosen just before must
        // be read back and applied to the new renderer.
        wizard = controller.recreate().get();
        idle();
        assertEquals(R.drawable.filter_gray, wizard.filterAdapter.getSelectedId());
        assertTrue(wizard.videoPlayer.getMovieRenderer().getFilter() instanceof GrayFilter);
    }

    /**
     * Two photos give a 6000 ms movie. The test plays one second, pauses, drags to 4 s, plays on,
     * and then lets the movie run out, which resets the time and progress to 0.
     */
    @Test
    public void previewPlaysPausesSeeksAndEnds() throws Exception {
        File one = picture("one.png", 0xFFFF0000);
        File two = picture("two.png", 0xFF00FF00);
        VideoWizard wizard = startWizard().get();
        // With no photos, play only shows the empty-images toast.
        wizard.playButton.performClick();
        assertEquals(wizard.getString(R.string.msg_image_empty_warning), ShadowToast.getTextOfLatestToast());

        // Added as two and then one, and the movie keeps that order.
        addPhotos(wizard, two, one);
        assertEquals("0:" + Uri.fromFile(two) + "," + Uri.fromFile(one), movie(wizard.videoPlayer));
        assertEquals("0:06", wizard.maxTime.getText().toString());
        // The seek bar's max is the movie's length in milliseconds: 6000 for 0:06.
        assertEquals(6000, wizard.videoSeekBar.getMax());

        wizard.playButton.performClick();
        assertEquals(0, playIcon(wizard));
        // 1100 ms of looper time takes the clock past 1 s. Progress is checked with >= because the
        // update may land slightly later.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("0:01", wizard.currentTime.getText().toString());
        assertTrue(wizard.videoSeekBar.getProgress() >= 1000);
        wizard.playButton.performClick();
        assertFalse(wizard.videoPlayer.isPlaying());
        assertEquals(R.drawable.btn_play_video, playIcon(wizard));

        // Dragging the thumb to 4 s, then playing on for 1 s.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(wizard.videoSeekBar).getOnSeekBarChangeListener();
        // These calls follow the framework's order for a user drag: start tracking, a progress
        // change with fromUser true, then stop tracking.
        drag.onStartTrackingTouch(wizard.videoSeekBar);
        wizard.videoSeekBar.setProgress(4000);
        drag.onProgressChanged(wizard.videoSeekBar, 4000, true);
        // The time label follows the thumb before the drag is released.
        assertEquals("0:04", wizard.currentTime.getText().toString());
        drag.onStopTrackingTouch(wizard.videoSeekBar);
        wizard.playButton.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        // 4 s plus 1.1 s of play reads 0:05.
        assertEquals("0:05", wizard.currentTime.getText().toString());

        // One more second takes the clock to 6.1 s, past the 6 s end, so playback stops and the
        // time, the seek bar and the icon reset.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(wizard.videoPlayer.isPlaying());
        assertEquals("0:00", wizard.currentTime.getText().toString());
        assertEquals(0, wizard.videoSeekBar.getProgress());
        assertEquals(R.drawable.btn_play_video, playIcon(wizard));
    }

    /**
     * Seeds a whole last session in Prefs and starts the wizard, which shows it. Restore must then
     * reset the screen to the empty state and clear the stored session.
     */
    @Test
    public void restoreResetsTheScreenAndTheSession() throws Exception {
        File one = picture("one.png", 0xFFFF0000);
        // These last_session_* keys are what the wizard reads on start, as the Song title check
        // below confirms.
        Prefs.putInt("last_session_music_index", 1);
        Prefs.putObject("last_session_sound", new Sound(7, "Artist", "Song", file("Music/song.mp3", 10).getPath(), 1000));
        Prefs.putInt("last_session_effect", R.id.rb_scale);
        Prefs.putInt("last_session_filter", R.drawable.filter_snow);
        List<Image> images = new ArrayList<>();
        images.add(new Image(1, one.getPath()));
        Prefs.putObject("last_session_images", images);
        VideoWizard wizard = startWizard().get();
        assertEquals("Song", wizard.musicTitle.getText().toString());

        shadowOf(wizard).clickMenuItem(R.id.action_restore);
        idle();
        assertEquals(wizard.getString(R.string.select_music), wizard.musicTitle.getText().toString());
        assertEquals(wizard.getString(R.string.select_style), wizard.styleName.getText().toString());
        assertEquals(View.VISIBLE, wizard.styleIcon.getVisibility());
        assertEquals(R.drawable.filter_default, wizard.filterAdapter.getSelectedId());
        assertNull(wizard.videoPlayer.getMovieRenderer().getFilter());
        assertEquals(View.VISIBLE, wizard.noImagesView.getVisibility());
        assertEquals(0, wizard.imagesAdapter.getItemCount());
        // Both keys read -1 rather than the 0 default passed here, so restore writes -1 instead of
        // removing them.
        assertEquals(-1, Prefs.getInt("last_session_music_index", 0));
        assertEquals(-1, Prefs.getInt("last_session_effect", 0));
        // Unlike the int keys, the image list is removed, so getList gives null.
        assertNull(Prefs.getList("last_session_images", ArrayList.class));
    }
}
