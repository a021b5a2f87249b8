/*
 * Robolectric tests of the video gallery, which lists the videos saved under the app's own Movies
 * folder. Each test seeds media-store rows with video() and opens the gallery through gallery() or
 * the wizard's folder menu item. It then reads rows laid out by row() and follows the intents that
 * chosen() takes off the activity. Deletes go through consent(), which replays the delete request
 * the gallery raised, applies it, and returns RESULT_OK. The timestamps from day() decide both the
 * order of the videos and which day header each one falls under.
 */
package com.ralroza.videoslide;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore.Video.Media;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.Prefs;

import com.ralroza.videoslide.activity.VideoGallery;
import com.ralroza.videoslide.activity.VideoWizard;

import org.junit.Test;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import hostmedia.MediaStoreProvider;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTestBase {

    private String folder() {
        // Relative media-store path of the app's own videos, for example Movies/<package>/; rows
        // under any other path, such as DCIM/, are expected to stay out of the list.
        return "Movies/" + app.getPackageName() + "/";
    }

    /** Today at the given hour, less some days, in milliseconds. */
    private static long day(int daysAgo, int hour) {
        Calendar time = Calendar.getInstance();
        // Starts from the current local time, steps back whole dates, then sets the hour and
        // zeroes the minutes while seconds stay as they are. So day(0, 9) and day(0, 12) fall on
        // the same date three hours apart, and day(3, 12) falls three dates earlier.
        time.add(Calendar.DAY_OF_MONTH, -daysAgo);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        return time.getTimeInMillis();
    }

    /** A video file of some bytes under dir and its media-store row. */
    private Uri video(String dir, String name, int duration, int size, long millis) throws Exception {
        // The file is empty when size is 0 and 10 bytes otherwise; Media.SIZE always gets the
        // given size, so the row's size and the file's length can differ.
        File file = file(dir + name, size == 0 ? 0 : 10);
        // DATE_MODIFIED is stored in seconds, hence millis / 1000; the returned content Uri is
        // what the tests compare against intent data and consent lists.
        return insert(Media.EXTERNAL_CONTENT_URI, Media.DATA, file.getPath(), Media.DISPLAY_NAME, name,
                Media.RELATIVE_PATH, dir, Media.DURATION, duration, Media.SIZE, size,
                Media.DATE_MODIFIED, millis / 1000);
    }

    private VideoGallery gallery() {
        return start(VideoGallery.class, new Intent(app, VideoGallery.class)).get();
    }

    /** A view of the row at position, laid out as the screen shows it. */
    private static View row(VideoGallery gallery, int position, int id) {
        // A RecyclerView creates no view holders until it is measured and laid out, so it is first
        // sized to a 1080x1920 screen. A position outside that area has no holder, and the lookup
        // then fails with a NullPointerException.
        gallery.videoList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        gallery.videoList.layout(0, 0, 1080, 1920);
        return gallery.videoList.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static Intent chosen(Activity activity, String action) {
        // Play and share go out wrapped in a chooser; this checks the wrapper, unwraps
        // EXTRA_INTENT and checks its action, and each call consumes one started activity.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** Plays the user's "allow" on the last delete request, and its result. */
    private static List<Uri> consent(VideoGallery gallery) {
        // The delete surfaces as an IntentSender request rather than a started activity; the saved
        // intent behind its pending intent lists the Uris under "uri_list".
        ShadowActivity.IntentSenderRequest request = shadowOf(gallery).getLastIntentSenderRequest();
        Intent asked = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        // Consent is applied to MediaStoreProvider before the result is dispatched, so its changes
        // are in place when the gallery handles RESULT_OK.
        MediaStoreProvider.consent(gallery, asked);
        gallery.getActivityResultRegistry().dispatchResult(request.requestCode, Activity.RESULT_OK, null);
        // Two seconds of main-looper time let the gallery's reload and posted UI work finish
        // before the caller inspects the list.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return asked.getParcelableArrayListExtra("uri_list");
    }

    @Test
    public void folderItemOpensTheEmptyGalleryAndClearsTheBadge() {
        // The count starts at a nonzero value, so the later 0 shows the menu item reset it; a -1
        // read would mean the key was missing.
        Prefs.putInt("badge_count", 2);
        VideoWizard wizard = startWizard().get();
        shadowOf(wizard).clickMenuItem(R.id.action_folder);
        assertEquals(0, Prefs.getInt("badge_count", -1));

        // The menu item starts the gallery by explicit component, and the test then launches that
        // same intent.
        Intent intent = shadowOf(wizard).getNextStartedActivity();
        assertEquals(VideoGallery.class.getName(), intent.getComponent().getClassName());
        VideoGallery gallery = start(VideoGallery.class, intent).get();
        // With no rows inserted, loading ends on the empty layout, with both the list and the
        // spinner hidden.
        assertEquals(View.VISIBLE, gallery.emptyLayout.getVisibility());
        assertEquals(View.GONE, gallery.videoList.getVisibility());
        assertEquals(View.GONE, gallery.progressBar.getVisibility());
    }

    @Test
    public void videosOfTheFolderAreListedNewestFirstUnderDayHeaders() throws Exception {
        // The rows are inserted out of time order, so the assertions below show the list is sorted
        // by date modified, newest first.
        video(folder(), "old.mp4", 5000, 100, day(3, 12));
        video(folder(), "morning.mp4", 3000, 100, day(0, 9));
        video(folder(), "noon.mp4", 61000, 100, day(0, 12));
        // Left out: another folder, no duration, no size (and an empty file).
        video("DCIM/", "other.mp4", 5000, 100, day(0, 13));
        // still.mp4 has duration 0, and empty.mp4 has size 0 over an empty file; both are expected
        // to be dropped.
        video(folder(), "still.mp4", 0, 100, day(0, 14));
        video(folder(), "empty.mp4", 5000, 0, day(0, 15));

        VideoGallery gallery = gallery();
        // Expected positions: today's header, noon (12:00) before morning (9:00), the header for
        // three days ago, then old; null marks a header row.
        List<String> names = Arrays.asList(null, "noon.mp4", "morning.mp4", null, "old.mp4");
        assertEquals(names.size(), gallery.adapter.getItemCount());
        for (int i = 0; i < names.size(); i++) {
            assertEquals(names.get(i), gallery.adapter.getItem(i).name);
            // A row is a header exactly when it is not a video.
            assertEquals(names.get(i) == null, !gallery.adapter.getItem(i).isVideo());
        }
        // Header text depends on the date and locale, so the test only checks that it is non-empty
        // and differs from the older day's category.
        String today = ((TextView) row(gallery, 0, R.id.video_category)).getText().toString();
        assertFalse(today.isEmpty());
        assertNotEquals(today, gallery.adapter.getItem(3).getCategoryName());
        // Headers take the whole row; videos one cell, with their duration.
        assertEquals(gallery.layoutManager.getSpanCount(), gallery.layoutManager.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, gallery.layoutManager.getSpanSizeLookup().getSpanSize(1));
        // 61000 ms is 61 seconds, shown as minutes with padded seconds: 1:01.
        assertEquals("1:01", ((TextView) row(gallery, 1, R.id.video_duration)).getText().toString());
        assertEquals(View.GONE, gallery.emptyLayout.getVisibility());
    }

    @Test
    public void tapPlaysAndMoreSharesOrDeletesAfterConfirm() throws Exception {
        // A single video puts today's header at position 0 and the clip at position 1.
        Uri uri = video(folder(), "clip.mp4", 5000, 100, day(0, 12));
        VideoGallery gallery = gallery();

        // A thumbnail tap plays the clip: ACTION_VIEW with the content Uri and type video/mp4,
        // inside a chooser.
        row(gallery, 1, R.id.video_thumbnail).performClick();
        Intent play = chosen(gallery, Intent.ACTION_VIEW);
        assertEquals(uri, play.getData());
        assertEquals("video/mp4", play.getType());

        row(gallery, 1, R.id.btn_more).performClick();
        // The more button opens a popup list in which item 0 shares and item 1 deletes; the popup
        // is read from the application shadow.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        assertEquals(uri, chosen(gallery, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM));

        row(gallery, 1, R.id.btn_more).performClick();
        menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, 1);
        // Lets the posted confirm dialog show before it is fetched.
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the positive button leads to the system delete request; consent then returns the
        // single Uri it asked about.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(uri), consent(gallery));
        // After the reload the folder has no videos, so the empty layout is back.
        assertEquals(View.VISIBLE, gallery.emptyLayout.getVisibility());
    }

    @Test
    public void selectionModeSelectsSharesAndDeletesWithConsent() throws Exception {
        // Times of 9, 10 and 11 o'clock put c, b and a at positions 1, 2 and 3, after today's
        // header.
        Uri a = video(folder(), "a.mp4", 5000, 100, day(0, 9));
        Uri b = video(folder(), "b.mp4", 5000, 100, day(0, 10));
        Uri c = video(folder(), "c.mp4", 5000, 100, day(0, 11));
        VideoGallery gallery = gallery();

        // A long press starts selection mode with that row selected, and the mode's title shows
        // the selected count.
        row(gallery, 1, R.id.video_thumbnail).performLongClick();
        assertEquals("1", gallery.actionMode.getTitle().toString());
        row(gallery, 2, R.id.video_thumbnail).performClick();
        assertEquals("2", gallery.actionMode.getTitle().toString());
        row(gallery, 2, R.id.video_thumbnail).performClick();
        assertEquals("1", gallery.actionMode.getTitle().toString());
        // Taps in selection mode toggle selection and never reach the play chooser.
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // Select all toggles: with some rows selected it selects all 3, and with all selected it
        // clears to 0. The third call selects all again for the share and delete below.
        gallery.actionMode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("3", gallery.actionMode.getTitle().toString());
        gallery.actionMode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("0", gallery.actionMode.getTitle().toString());
        gallery.actionMode.getMenu().performIdentifierAction(R.id.action_select_all, 0);

        gallery.actionMode.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = chosen(gallery, Intent.ACTION_SEND_MULTIPLE);
        // Shared Uris follow list order, newest first, not the order in which rows were selected.
        assertEquals(Arrays.asList(c, b, a), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // One consent request for all three; the change ends the mode and reloads the list.
        gallery.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // A single consent request lists all three Uris in list order.
        assertEquals(Arrays.asList(c, b, a), consent(gallery));
        assertNull(gallery.actionMode);
        assertTrue(gallery.adapter.getSelectedItems().isEmpty());
        assertEquals(0, gallery.adapter.getItemCount());
        assertEquals(View.VISIBLE, gallery.emptyLayout.getVisibility());
    }
}
