/*
 * Robolectric tests of the wizard's save path, from the save menu item through the export to the
 * action sheet that offers the saved video. Each test builds a wizard with AppTestBase helpers and
 * calls idle() to run the export steps that the exporter posts to the main looper, one photo per
 * step. A finished save leaves one file under Movies/<package name> on external storage whose last
 * bytes are the chosen music, raises badge_count in Prefs, and releases the wake lock held during
 * the export. The action sheet's open, share and delete buttons all name the video by its
 * media-store URI. Delete goes through a consent request.
 */
package com.ralroza.videoslide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.media2.Prefs;
import app.media2.SoundLoader;

import badge.BadgeDrawable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralroza.photomovie.model.VideoDetail;
import com.ralroza.videoslide.activity.VideoWizard;
import com.ralroza.videoslide.model.Image;
import com.ralroza.videoslide.model.Sound;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import hostmedia.MediaStoreProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SaveTest extends AppTestBase {

    /**
     * Loads two pictures through the add button's picker result, the same path a user's choice
     * takes, so the movie holds two photos before any save.
     */
    private VideoWizard wizardWithPhotos() throws Exception {
        VideoWizard wizard = startWizard().get();
        StyleFilterPreviewTest.addPhotos(wizard, picture("one.png", 0xFFFF0000), picture("two.png", 0xFF0000FF));
        return wizard;
    }

    /**
     * Reads a TextView's text from a dialog; if the id is missing or is not a TextView, this
     * throws instead of returning a value.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Walks one full save: music is picked, the preview is playing, and afterwards the dialog, the
     * file, the badge, the player, the wake lock and the sheet's open and share buttons are
     * checked.
     */
    @Test
    public void saveExportsTheVideoAndOpensTheActionSheet() throws Exception {
        File song = file("Music/song.mp3", 0);
        // The music has known content so the test can find it again as the last bytes of the
        // exported video.
        byte[] music = "the music's bytes".getBytes();
        Files.write(song.toPath(), music);
        VideoWizard wizard = wizardWithPhotos();
        // 13 is the request code the wizard takes as a music pick. The Sound's path points at the
        // file just written, which the exporter appends after the frames.
        wizard.onActivityResult(13, Activity.RESULT_OK, SoundLoader.createSoundIntent(new Sound(7, "A", "Song", song.getPath(), 1000)));
        idle();
        // Playing first lets the test check that saving pauses the preview and that playback comes
        // back once the export ends.
        wizard.playButton.performClick();

        shadowOf(wizard).clickMenuItem(R.id.action_save);
        // Checked before idle(), so the pause must happen on the menu click itself, while the
        // export work is still queued.
        assertFalse(wizard.videoPlayer.isPlaying());
        idle();

        // The progress dialog stays in ShadowDialog's list after it is dismissed, which is why its
        // texts can still be read while isShowing is false.
        AlertDialog progress = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertFalse(progress.isShowing());
        assertEquals(wizard.getString(R.string.saving_video), text(progress, androidx.appcompat.R.id.alertTitle));
        // With two photos the exporter reports 100*(index+1)/(2+1), so 33 and then 66, and finally
        // 100 on completion; 100% is the last value the dialog received.
        assertEquals("100%", text(progress, R.id.tv_percent));
        assertEquals("100/100", text(progress, R.id.tv_current));
        // One file in the output folder means this one save wrote exactly one video.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Movies/" + app.getPackageName()).listFiles();
        assertEquals(1, saved.length);
        byte[] video = Files.readAllBytes(saved[0].toPath());
        // The video must be longer than the music alone because the frames are written before it.
        assertTrue(saved[0].getName().endsWith(".mp4") && video.length > music.length);
        // The last music.length bytes must equal the music exactly, which shows that the chosen
        // Sound's file was the one appended.
        assertArrayEquals(music, Arrays.copyOfRange(video, video.length - music.length, video.length));

        // A finished save raises badge_count to 1, and the folder menu icon becomes a
        // BadgeDrawable with the same count.
        assertEquals(1, Prefs.getInt("badge_count", 0));
        assertEquals(1, ((BadgeDrawable) wizard.folderItem.getIcon()).count);
        // Playback resumes after the export, and the wake lock taken for it is released and
        // cleared from the wizard's field.
        assertTrue(wizard.videoPlayer.isPlaying());
        assertTrue(wizard.actionSheet.isShowing());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertFalse(lock.isHeld());
        assertNull(wizard.wakeLock);

        // Open with starts a chooser around an ACTION_VIEW intent. Its data is a media-store URI,
        // so the test resolves it to check that the DATA column is the saved file's path.
        wizard.actionSheet.findViewById(R.id.action_open_with).performClick();
        Intent chooser = shadowOf(wizard).getNextStartedActivity();
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        Uri uri = open.getData();
        try (Cursor row = app.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(saved[0].getPath(), row.getString(0));
        }
        assertEquals("video/mp4", open.getType());

        // Share also goes through a chooser. The inner ACTION_SEND must carry the same media-store
        // URI as its stream.
        wizard.actionSheet.findViewById(R.id.action_share).performClick();
        Intent share = shadowOf(wizard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Destroys the wizard while the export is still in progress, then runs whatever is still
     * queued. The latest wake lock must not be held afterwards.
     */
    @Test
    public void closingTheWizardDuringTheExportReleasesTheLockOnce() throws Exception {
        ActivityController<VideoWizard> controller = startWizard();
        StyleFilterPreviewTest.addPhotos(controller.get(), picture("one.png", 0xFFFF0000));
        shadowOf(controller.get()).clickMenuItem(R.id.action_save);
        while (controller.get().wakeLock == null) shadowOf(Looper.getMainLooper()).runOneTask();
        // pause, stop and destroy are run in the order the framework uses when an activity closes.
        controller.pause().stop().destroy();
        // Runs the export steps still posted after the wizard has gone, so the check below also
        // covers the end of the export.
        idle();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * Delete asks for consent through an IntentSender instead of deleting at once. The same
     * request code is answered twice, first refused and then allowed.
     */
    @Test
    public void deleteFromTheSheetAsksTheUser() throws Exception {
        // A ten-byte file in the app's Movies folder, with a matching media-store row, gives the
        // sheet a video to act on.
        File file = file("Movies/" + app.getPackageName() + "/Video_1.mp4", 10);
        Uri row = insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA, file.getPath());
        // badge_count starts at 1 so the approved delete can be seen to lower it to 0.
        Prefs.putInt("badge_count", 1);
        VideoWizard wizard = startWizard().get();
        // The id is the row's last path segment, which is the media-store id the delete request
        // must name. The duration is 0, the size 10 to match the file, and the date 0.
        wizard.showActionSheet(new VideoDetail(Long.parseLong(row.getLastPathSegment()), file.getName(), file.getPath(), 0, 10, 0));
        BottomSheetDialog sheet = wizard.actionSheet;

        // The user refuses: nothing changes.
        sheet.findViewById(R.id.action_delete).performClick();
        ShadowActivity.IntentSenderRequest request = shadowOf(wizard).getLastIntentSenderRequest();
        // A cancelled result for the request's code must leave the sheet open and the badge at 1.
        wizard.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(sheet.isShowing());
        assertEquals(1, Prefs.getInt("badge_count", 0));

        // The user allows: the row goes, the sheet closes and the badge falls.
        sheet.findViewById(R.id.action_delete).performClick();
        request = shadowOf(wizard).getLastIntentSenderRequest();
        // send() fires the pending intent, which starts the consent activity on the application.
        // Its uri_list extra must list exactly the row shown.
        request.send();
        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(Collections.singletonList(row), consent.getParcelableArrayListExtra("uri_list"));
        // Consent is applied to the started intent before the wizard gets RESULT_OK for the same
        // request code.
        MediaStoreProvider.consent(app, consent);
        wizard.onActivityResult(request.requestCode, Activity.RESULT_OK, null);
        idle();
        assertFalse(sheet.isShowing());
        assertEquals(0, Prefs.getInt("badge_count", 0));
        // With the count at 0 the folder icon is no longer a BadgeDrawable.
        assertFalse(wizard.folderItem.getIcon() instanceof BadgeDrawable);
    }

    /**
     * Save refuses with a toast at each step, in this order: no photos, then no style, then no
     * music. No dialog is ever created.
     */
    @Test
    public void saveNeedsPhotosStyleAndMusic() throws Exception {
        VideoWizard wizard = startWizard().get();
        shadowOf(wizard).clickMenuItem(R.id.action_save);
        assertEquals(wizard.getString(R.string.msg_image_empty_warning), ShadowToast.getTextOfLatestToast());

        // The photos are set straight on the adapter, bypassing the picker result that addPhotos
        // uses.
        wizard.imagesAdapter.setImages(Collections.singletonList(new Image(1, picture("one.png", 0xFFFF0000).getPath())));
        shadowOf(wizard).clickMenuItem(R.id.action_save);
        assertEquals(wizard.getString(R.string.msg_style_warning), ShadowToast.getTextOfLatestToast());

        // 14 is the request code the style button uses (see StyleFilterPreviewTest). effect_id
        // names the chosen radio button.
        wizard.onActivityResult(14, Activity.RESULT_OK, new Intent().putExtra("effect_id", R.id.rb_thaw));
        shadowOf(wizard).clickMenuItem(R.id.action_save);
        assertEquals(wizard.getString(R.string.msg_music_warning), ShadowToast.getTextOfLatestToast());
        // After the queue runs there is still no dialog, so none of the refused saves reached the
        // export.
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The export cannot open its output. The test expects the error toast, a released wake lock, a
     * closed progress dialog, no action sheet and no badge.
     */
    @Test
    public void unwritableFolderFailsTheSave() throws Exception {
        file("Movies/" + app.getPackageName(), 1); // a file where the folder should be
        VideoWizard wizard = wizardWithPhotos();
        // In the exporter, mkdirs cannot turn the plain file into a folder, so opening the output
        // throws FileNotFoundException and onFinished reports false.
        shadowOf(wizard).clickMenuItem(R.id.action_save);
        idle();
        assertEquals(wizard.getString(R.string.msg_save_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No sheet was ever created, so the field is still null.
        assertNull(wizard.actionSheet);
        // Nothing was saved, so the badge count stays at 0.
        assertEquals(0, Prefs.getInt("badge_count", 0));
    }
}
