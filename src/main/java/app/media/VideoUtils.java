/*
 * Static helpers for the video screens. They cover a 256-entry lookup table built once at class
 * load, bitmap validity, date formatting, reading a video's duration, naming and placing new
 * output files under the Movies folder, share or view chooser intents for VideoDetail items, and
 * SDK version checks. createVideoDetail ties together the file-name and directory helpers.
 * formatNow and formatCalendar both reduce to formatDate.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.ralroza.photomovie.model.VideoDetail;

import com.ralroza.videoslide.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class VideoUtils {

    /**
     * Filled in the static block below. Each entry i is i shifted right 8 times, XORing the
     * polynomial whenever the bit shifted out was set.
     */
    public static final long[] CRC_TABLE = new long[256];

    static {
        long polynomial = -7661587058870466123L;
        for (int i = 0; i < 256; ++i) {
            long crc = i;
            for (int j = 0; j < 8; ++j) {
                // -(int)(crc & 1) is 0 or -1, and -1 widens to all ones as a long. The mask
                // therefore selects the polynomial only when the low bit is 1.
                crc = (crc >>> 1) ^ (-(int) (crc & 1) & polynomial);
            }
            CRC_TABLE[i] = crc;
        }
    }

    public static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static String formatDate(String format, long timeInMillis) {
        // A fresh formatter per call means no instance is shared between threads. The long is
        // boxed and formatted as a Number, in the default locale.
        return new SimpleDateFormat(format, Locale.getDefault()).format(timeInMillis);
    }

    public static String formatCalendar(String format, Calendar calendar) {
        return formatDate(format, calendar.getTimeInMillis());
    }

    public static String formatNow(String format) {
        return formatCalendar(format, Calendar.getInstance());
    }

    /**
     * Returns the duration in milliseconds. It tries the metadata retriever first, and releases it
     * in every case. Any exception, including parseInt failing on a missing duration, falls back
     * to MediaPlayer. Returns 0 if both fail.
     */
    public static int getVideoDuration(Context context, Uri uri) {
        int duration = 0;
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(context, uri);
            duration = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            try {
                MediaPlayer mp = MediaPlayer.create(context, uri);
                if (mp != null) {
                    duration = mp.getDuration();
                    mp.release();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                metaRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    /**
     * Follows the same fallback as getVideoDuration, but the retriever opens the path directly.
     */
    public static int getVideoDurationFromPath(Context context, String path) {
        int duration = 0;
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(path);
            duration = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            try {
                MediaPlayer mp = MediaPlayer.create(context, Uri.parse("file://" + path));
                if (mp != null) {
                    duration = mp.getDuration();
                    mp.release();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                metaRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    public static String getRelativeDir(Context context) {
        // Gives "Movies/<package name>/", relative to shared storage.
        return Environment.DIRECTORY_MOVIES + "/" + context.getPackageName() + "/";
    }

    public static File getVideoDir(Context context) {
        // The same folder as an absolute path under the external storage root.
        return new File(Environment.getExternalStorageDirectory() + "/" + getRelativeDir(context));
    }

    public static String createVideoFileName() {
        // The name comes from local time at second resolution, so two calls in the same second
        // give the same name.
        return "Video_" + formatNow("yyyyMMdd_HHmmss") + ".mp4";
    }

    public static VideoDetail createVideoDetail(Context context) {
        String fileName = VideoUtils.createVideoFileName();
        File dir = getVideoDir(context);
        // The folder is created here only below Android Q, and the mkdirs result is ignored.
        if (!VideoUtils.isQOrLater() && !dir.exists()) {
            dir.mkdirs();
        }
        File f = new File(dir, fileName);
        // Only the name and path come from this method; the other constructor arguments are zero.
        return new VideoDetail(0L, fileName, f.getPath(), 0, 0L, 0L);
    }

    public static void shareVideo(Context context, VideoDetail video) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, video.getUri());
        intent.setType(video.getMimeType());
        // The chooser is titled with the share string.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    public static void shareVideos(Context context, List<VideoDetail> listVideos) {
        ArrayList<Uri> uris = new ArrayList<>(listVideos.size());
        for (VideoDetail videoDetail : listVideos) {
            uris.add(videoDetail.getUri());
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Every item is sent under the first item's MIME type. An empty list throws
        // IndexOutOfBoundsException here.
        intent.setType(listVideos.get(0).getMimeType());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    public static void viewVideo(Context context, VideoDetail video) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(video.getUri(), video.getMimeType());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.open_with)));
    }

    public static boolean isQOrLater() {
        // Each version check compares SDK_INT against the named release code.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isROrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isTiramisuOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
