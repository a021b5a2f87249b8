/*
 * Robolectric tests of choosing background music: the wizard's music dialog, MusicSelector's list
 * and title search, and which audio rows SoundLoader accepts. track() writes a real file under
 * Music/ and a media-store row with a fixed 61 s duration. chooseMusic() taps the wizard's button
 * and then a dialog item; index 0 clears the music and index 1 starts the selector. Results are
 * carried back by hand with receiveResult on the wizard's request, and ImagesTest.row() lays out
 * the list before a holder is read.
 */
package com.ralroza.videoslide;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.media2.SoundLoader;
import app.slideshow.picker.SoundAdapter.SoundViewHolder;

import com.ralroza.videoslide.activity.MusicSelector;
import com.ralroza.videoslide.activity.VideoWizard;
import com.ralroza.videoslide.model.Image;
import com.ralroza.videoslide.model.Sound;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ralroza.videoslide.ImagesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicTest extends AppTestBase {

    /** An audio row (61 s, by "Artist <title>") over a file made under Music/. */
    private File track(String name, String title, int music, int ringtone) throws Exception {
        // The file really exists, with 100 bytes; TITLE_KEY is the lower-cased title, which
        // decides the expected list order.
        File file = file("Music/" + name, 100);
        insert(Media.EXTERNAL_CONTENT_URI, Media.DATA, file.getPath(), Media.TITLE, title,
                Media.TITLE_KEY, title.toLowerCase(), Media.ARTIST, "Artist " + title, Media.DURATION, 61000,
                Media.IS_MUSIC, music, Media.IS_RINGTONE, ringtone);
        return file;
    }

    /** The wizard's music button, then the dialog's choice. */
    private static void chooseMusic(VideoWizard wizard, int which) {
        wizard.findViewById(R.id.btn_select_music).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        // Runs the dialog choice's effect: starting MusicSelector, or clearing the music.
        idle();
    }

    @Test
    public void chooseATrackThroughMusicSelector() throws Exception {
        File beta = track("b.mp3", "Beta", 1, 0);
        track("a.mp3", "Alpha", 1, 0);
        VideoWizard wizard = startWizard().get();
        // The wizard gets one photo first, so a preview exists when music is chosen.
        ImagesTest.addImages(wizard, Arrays.asList(new Image(1, picture("p.png", 0xFFFF0000).getPath())));

        chooseMusic(wizard, 1);
        ShadowActivity.IntentForResult started = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(13, started.requestCode);
        assertEquals(MusicSelector.class.getName(), started.intent.getComponent().getClassName());
        MusicSelector selector = start(MusicSelector.class, started.intent).get();
        // Ordered by title key, Alpha is row 0 and Beta is row 1.
        SoundViewHolder row = row(selector.musicList, 1);
        assertEquals("Beta", row.name.getText().toString());
        // 61000 ms shows as 1:01, followed by the artist that track() set.
        assertEquals("1:01 - Artist Beta", row.artistDuration.getText().toString());
        assertEquals(R.drawable.music_sheet_default, shadowOf(row.cover.getDrawable()).getCreatedFromResId());
        assertFalse(row.radio.isChecked());
        // Robolectric's MediaPlayer needs media info registered for this data source before it can
        // prepare and play the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(beta).toString()),
                new ShadowMediaPlayer.MediaInfo(61000, 0));
        // A tap both starts playback of the track and checks its radio button.
        row.itemView.performClick();
        assertTrue(selector.musicAdapter.player.isPlaying());
        assertTrue(((SoundViewHolder) row(selector.musicList, 1)).radio.isChecked());
        selector.findViewById(R.id.fab).performClick();
        shadowOf(wizard).receiveResult(started.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        idle();
        assertEquals("Beta", wizard.musicTitle.getText().toString());
        // The wizard keeps the file path parsed as a Uri, not the content Uri.
        assertEquals(Uri.parse(beta.getPath()), wizard.videoPlayer.music);

        // The same track again: the sound passed in starts selected, and playback goes on.
        wizard.playButton.performClick();
        chooseMusic(wizard, 1);
        started = shadowOf(wizard).getNextStartedActivityForResult();
        selector = start(MusicSelector.class, started.intent).get();
        assertTrue(((SoundViewHolder) row(selector.musicList, 1)).radio.isChecked());
        // Alpha is read from the adapter to build a result for a different track below.
        Sound alpha = selector.musicAdapter.getSound(0);
        selector.findViewById(R.id.fab).performClick();
        // An OK code with the selector's result intent, which names Beta again.
        shadowOf(wizard).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertTrue(wizard.videoPlayer.isPlaying());
        // Another track rebuilds the preview.
        shadowOf(wizard).receiveResult(started.intent, Activity.RESULT_OK, SoundLoader.createSoundIntent(alpha));
        assertFalse(wizard.videoPlayer.isPlaying());
        assertEquals("Alpha", wizard.musicTitle.getText().toString());

        chooseMusic(wizard, 0);
        // Item 0 clears the choice: the title goes back to none and there is no music Uri.
        assertEquals(wizard.getString(R.string.none), wizard.musicTitle.getText().toString());
        assertNull(wizard.videoPlayer.music);
    }

    @Test
    public void searchFiltersByTitleAndHighlightsTheMatch() throws Exception {
        track("1.mp3", "Morning song", 1, 0);
        track("2.mp3", "Night", 1, 0);
        track("3.mp3", "Song of songs", 1, 0);
        track("4.mp3", "Straße", 1, 0);
        MusicSelector selector = start(MusicSelector.class, new Intent(app, MusicSelector.class)).get();
        MenuItem search = ((Toolbar) selector.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);

        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("SONG", false);
        // Case is ignored: SONG matches Morning song and Song of songs, but not Night or Straße.
        assertEquals(2, selector.musicAdapter.getItemCount());
        Spanned title = (Spanned) ((SoundViewHolder) row(selector.musicList, 1)).name.getText();
        assertEquals("Song of songs", title.toString());
        // Only the first span is read; it covers characters 8 to 12, the lower-case song in Song
        // of songs, in the accent colour.
        TextAppearanceSpan span = title.getSpans(0, title.length(), TextAppearanceSpan.class)[0];
        assertEquals(8, title.getSpanStart(span));
        assertEquals(12, title.getSpanEnd(span));
        assertEquals(selector.getColor(R.color.colorAccent), span.getTextColor().getDefaultColor());

        // An upper-case form longer than the title (ß is SS) keeps the span inside the title.
        ((SearchView) search.getActionView()).setQuery("e", false);
        // Only Straße contains e. Its e sits at index 5, so the span is 5 to 6 in the title's own
        // indexes, although its upper-case form STRASSE puts that E at index 6.
        title = (Spanned) ((SoundViewHolder) row(selector.musicList, 0)).name.getText();
        span = title.getSpans(0, title.length(), TextAppearanceSpan.class)[0];
        assertEquals(5, title.getSpanStart(span));
        assertEquals(6, title.getSpanEnd(span));

        // Collapsing the search clears the filter, and all four tracks come back in a visible
        // list.
        search.collapseActionView();
        assertEquals(4, selector.musicAdapter.getItemCount());
        assertEquals(View.VISIBLE, selector.musicList.getVisibility());
    }

    @Test
    public void searchAndConfirmBeforeTheSoundsLoad() {
        // An executor that drops its tasks keeps the sound load from ever finishing.
        ShadowPausedAsyncTask.overrideExecutor(loading -> { });
        MusicSelector selector = start(MusicSelector.class, new Intent(app, MusicSelector.class)).get();
        MenuItem search = ((Toolbar) selector.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // Before the sounds load, the search item refuses to expand, and the fab finishes with
        // RESULT_CANCELED because nothing can be chosen.
        assertFalse(search.expandActionView());
        selector.findViewById(R.id.fab).performClick();
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
    }

    @Test
    public void onlyExistingMp3MusicAndRingtonesAreListedByTitleKey() throws Exception {
        MusicSelector empty = start(MusicSelector.class, new Intent(app, MusicSelector.class)).get();
        // With no audio rows the selector shows its empty view, and the fab cancels.
        assertEquals(View.VISIBLE, empty.emptyView.getVisibility());
        empty.findViewById(R.id.fab).performClick();
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());

        // Of these rows only A and C are expected back: B is neither music nor ringtone, E is not
        // an mp3, the last row's path has no file, and D is also left out.
        track("c.mp3", "C", 1, 0);
        track("a.MP3", "A", 0, 1);
        track("b.mp3", "B", 0, 0);
        track("d.Mp3", "D", 1, 0);
        track("e.ogg", "E", 1, 0);
        insert(Media.EXTERNAL_CONTENT_URI, Media.DATA, "/sdcard/Music/gone.mp3", Media.TITLE_KEY, "0", Media.IS_MUSIC, 1);
        List<Sound> sounds = new ArrayList<>();
        SoundLoader.loadSounds(app, sounds::addAll);
        idle();
        // A, a ringtone, comes before C by title key; the missing file's key "0" would have sorted
        // first.
        assertEquals(2, sounds.size());
        assertEquals("A", sounds.get(0).getTitle());
        assertEquals("C", sounds.get(1).getTitle());
    }
}
