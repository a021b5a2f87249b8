/*
 * Loads videos from the MediaStore on a background thread and keeps those with a positive duration
 * and size that lie in the directory given by VideoUtils.getRelativeDir. Sizes missing from the
 * store come from the file; durations come from VideoUtils. On Q and later the query adds
 * RELATIVE_PATH; earlier versions fall back to the DATA path. Matches are collected in tempList,
 * sorted newest first, then copied into videoList with a date header entry added before a video
 * unless an equal header is already present. The callback receives that list on completion, or
 * whatever was returned when the task is cancelled.
 */
package app.media2;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.media.VideoUtils;

import com.ralroza.photomovie.model.VideoDetail;

import java.io.File;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class VideoLoader {
    /**
     * Loads videos from storage.
     *
     * @param context  interface to application's global information
     * @param callback callback of the loader
     * @return the async task
     */
    public static AsyncTask<Void, Void, List<VideoDetail>> loadVideos(final Context context,
                                                                      final VideosCallback callback) {
        return new AsyncTask<Void, Void, List<VideoDetail>>() {
            /**
             * Compares two videos to sort them by date, newest first.
             *
             * @param left  The first object to compare.
             * @param right The second object to compare.
             * @return a negative integer, zero, or a positive integer as the first argument is
             * newer than, as new as, or older than the second
             */
            public int compareByDateDesc(VideoDetail left, VideoDetail right) {
                // Putting right first reverses the natural order: left 2000 and right 1000 give
                // Long.compare(1000, 2000) = -1, so the newer video sorts first.
                return Long.compare(right.getDateModified(), left.getDateModified());
            }

            @Override
            public List<VideoDetail> doInBackground(Void... params) {
                List<VideoDetail> videoList = new ArrayList<>();
                final Uri uri;
                final String[] projections;
                // The branch chooses both the URI and the column set, so the cursor index lookups
                // below must agree with it.
                if (VideoUtils.isQOrLater()) {
                    uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                    projections = new String[]{
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.RELATIVE_PATH,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.DATE_MODIFIED
                    };
                } else {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    projections = new String[]{
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.DATE_MODIFIED
                    };
                }
                // tempList holds filtered, unsorted matches; videoList receives the sorted videos
                // and the header entries.
                final List<VideoDetail> tempList = new ArrayList<>();
                // No sort order is requested because sorting happens in memory after filtering.
                try (Cursor cursor = context.getContentResolver()
                        .query(uri, projections, null, null, null)) {
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            final int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                            final int nameIndex = cursor.getColumnIndex(
                                    MediaStore.Video.Media.DISPLAY_NAME);
                            final int durationIndex = cursor.getColumnIndex(
                                    MediaStore.Video.Media.DURATION);
                            final int pathIndex = cursor.getColumnIndex(
                                    MediaStore.Video.Media.DATA);
                            // Before Q this reuses the DATA column, so relativePath holds the full
                            // path and the contains test on path does the matching.
                            final int relativePathIndex = VideoUtils.isQOrLater()
                                    ? cursor.getColumnIndex(MediaStore.Video.Media.RELATIVE_PATH)
                                    : pathIndex;
                            final int sizeIndex = cursor.getColumnIndex(
                                    MediaStore.Video.Media.SIZE);
                            final int dateIndex = cursor.getColumnIndex(
                                    MediaStore.Video.Media.DATE_MODIFIED);
                            final String relativeDir = VideoUtils.getRelativeDir(context);

                            while (cursor.moveToNext()) {
                                if (isCancelled()) {
                                    // After this break the isCancelled check below returns the
                                    // still-empty videoList.
                                    break;
                                }
                                final String path = cursor.getString(pathIndex);
                                int duration = cursor.getInt(durationIndex);
                                long size = cursor.getLong(sizeIndex);
                                final long id = cursor.getLong(idIndex);
                                File file = new File(path);
                                // A stored size of zero or less is replaced by the file length,
                                // but only when the file exists.
                                if (size <= 0 && file.exists()) {
                                    size = file.length();
                                }
                                // A missing duration is looked up first through the content URI
                                // with this id, then through the file path; if both give zero or
                                // less, the row is dropped.
                                if (duration <= 0) {
                                    duration = VideoUtils.getVideoDuration(context,
                                            ContentUris.withAppendedId(uri, id));
                                    if (duration <= 0) {
                                        duration = VideoUtils.getVideoDurationFromPath(context, path);
                                    }
                                }
                                String relativePath = cursor.getString(relativePathIndex);
                                // Needs a positive duration and size, plus either an exact
                                // relative-path match or a full path containing relativeDir.
                                if (duration > 0 && size > 0 && (relativeDir.equals(relativePath)
                                        || !TextUtils.isEmpty(path) && path.contains(relativeDir))) {
                                    final long dateModified;
                                    // DATE_MODIFIED is in seconds, so 1700000000 becomes
                                    // 1700000000000 ms; the zone round trip returns the same
                                    // instant. java.time needs API 26, so older versions read
                                    // lastModified from the file.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        dateModified = Instant
                                                .ofEpochMilli(cursor.getLong(dateIndex) * 1000)
                                                .atZone(ZoneId.systemDefault())
                                                .toInstant()
                                                .toEpochMilli();
                                    } else {
                                        dateModified = new File(path).lastModified();
                                    }
                                    String displayName = cursor.getString(nameIndex);
                                    if (TextUtils.isEmpty(displayName)) {
                                        // Uses the text after the last slash, e.g.
                                        // "/sdcard/Movies/a.mp4" gives "a.mp4"; with no slash,
                                        // lastIndexOf is -1 and the whole path is kept.
                                        displayName = path.substring(path.lastIndexOf("/") + 1);
                                    }
                                    tempList.add(new VideoDetail(id, displayName, path, duration,
                                            size, dateModified));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isCancelled()) {
                    return videoList;
                }
                // Sorting before headers are added places videos with the same date text next to
                // each other, after their header.
                Collections.sort(tempList, (v1, v2) -> compareByDateDesc(v1, v2));
                for (VideoDetail video : tempList) {
                    // A cancel here returns the videos and headers copied so far.
                    if (isCancelled()) {
                        return videoList;
                    }
                    VideoDetail detail = buildDateHeader(video);
                    // Relies on VideoDetail equality; contains scans the whole list each time, so
                    // the cost grows with list length.
                    if (!videoList.contains(detail)) {
                        videoList.add(detail);
                    }
                    videoList.add(video);
                }
                return videoList;
            }

            // Formats the date in the device locale, showing the year only when it differs from
            // the current year, e.g. a video from last year shows its year while one from this
            // year shows just month and day.
            public final VideoDetail buildDateHeader(VideoDetail video) {
                long date = video.getDateModified();
                Calendar calDate = Calendar.getInstance();
                calDate.setTimeInMillis(date);
                int year = calDate.get(Calendar.YEAR);
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                int flags = year == currentYear
                        ? DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
                        : DateUtils.FORMAT_SHOW_DATE;
                return VideoDetail
                        .fromDateText(DateUtils.formatDateTime(context, date, flags));
            }

            @Override
            public void onCancelled(List<VideoDetail> videoList) {
                if (callback != null) {
                    callback.onVideosLoaded(videoList);
                }
            }

            @Override
            public void onPostExecute(List<VideoDetail> videoList) {
                if (callback != null) {
                    callback.onVideosLoaded(videoList);
                }
            }

            @Override
            public void onCancelled() {
                // Forwards null, so the callback must tolerate a null list.
                onCancelled(null);
            }
        }.execute();
    }

    /**
     * Interface for receiving callbacks for the loading task of videos.
     */
    public interface VideosCallback {
        /**
         * The list mixes date header entries with videos, in the order built by doInBackground.
         */
        void onVideosLoaded(List<VideoDetail> list);
    }
}
