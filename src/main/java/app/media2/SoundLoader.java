/*
 * Reads the audio MediaStore on a background thread for entries flagged as music or ringtone,
 * ordered by title key. It keeps only entries whose path ends in ".mp3" or ".MP3" and exists on
 * disk, and hands them to a SoundsCallback. Unlike the album loader, the callback also fires when
 * the task is cancelled: the one-argument onCancelled forwards the list built so far.
 * createSoundIntent and getSoundFromIntent pass a single Sound between screens under one extra
 * key.
 */
package app.media2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.ralroza.videoslide.model.Sound;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SoundLoader {
    public static Intent createSoundIntent(Sound sound) {
        // The extra key must match the one read in getSoundFromIntent.
        return new Intent().putExtra("extra_sound_detail", sound);
    }

    public static Sound getSoundFromIntent(Intent intent) {
        // Returns null when the intent has no "extra_sound_detail" extra.
        return intent.getParcelableExtra("extra_sound_detail");
    }

    public static AsyncTask<Void, Void, List<Sound>> loadSounds(final Context context,
                                                                final SoundsCallback callback) {
        return new AsyncTask<Void, Void, List<Sound>>() {

            @Override
            public List<Sound> doInBackground(Void... params) {

                final List<Sound> sounds = new ArrayList<>();
                final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                final String audioOrderBy = MediaStore.Audio.Media.TITLE_KEY;
                final String[] projections = new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DURATION,
                };
                // Both placeholders are bound to "1", so a row matches when either flag is set.
                final String where = MediaStore.Audio.Media.IS_MUSIC + " = ? OR "
                        + MediaStore.Audio.Media.IS_RINGTONE + " = ?";
                final String[] whereArgs = new String[]{"1", "1"};
                try (Cursor cursor = context.getContentResolver()
                        .query(uri, projections, where, whereArgs, audioOrderBy)) {
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            final int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                            final int artistIndex = cursor.getColumnIndex(
                                    MediaStore.Audio.Media.ARTIST);
                            final int titleIndex = cursor.getColumnIndex(
                                    MediaStore.Audio.Media.TITLE);
                            final int pathIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                            final int durationIndex = cursor.getColumnIndex(
                                    MediaStore.Audio.Media.DURATION);

                            while (cursor.moveToNext()) {
                                if (isCancelled()) {
                                    // Uses break rather than return, so the sounds found so far
                                    // still reach the return and then onCancelled(List).
                                    break;
                                }
                                String path = cursor.getString(pathIndex);
                                // The suffix test is case-sensitive and accepts only two
                                // spellings, so a path ending ".Mp3" is skipped.
                                if ((path.endsWith(".mp3") || path.endsWith(".MP3"))
                                        && new File(path).exists()) {
                                    final int id = cursor.getInt(idIndex);
                                    final String artist = cursor.getString(artistIndex);
                                    final String title = cursor.getString(titleIndex);
                                    final long duration = cursor.getLong(durationIndex);
                                    sounds.add(new Sound(id, artist, title, path, duration));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception stops the scan; the sounds added before it are still returned.
                    e.printStackTrace();
                }
                return sounds;
            }

            @Override
            public void onCancelled(List<Sound> sounds) {
                if (callback != null) {
                    callback.onSoundsLoaded(sounds);
                }
            }

            @Override
            public void onPostExecute(List<Sound> sounds) {
                if (callback != null) {
                    callback.onSoundsLoaded(sounds);
                }
            }

            @Override
            public void onCancelled() {
                onCancelled(null);
            }
        }.execute();
    }

    public interface SoundsCallback {
        void onSoundsLoaded(List<Sound> list);
    }
}
