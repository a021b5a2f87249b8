// Stand-in for the photo-movie renderer's video exporter (the real library is not part of this
// project; it encodes no MP4). It does the plain part of the work on the main thread, one photo a
// step: writes each photo of the renderer's movie as a JPEG frame of the video size, then the
// music's bytes, to the file that VideoUtils.createVideoDetail names, reports progress, adds the
// file to the media store and calls onFinished (false when the file cannot be written).
package export;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.annotation.StringRes;

import app.media.VideoUtils;

import com.ralroza.photomovie.model.VideoDetail;
import com.ralroza.videoslide.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import photo.PhotoSource;
import render.MovieRenderer;

public class MovieExporter {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int width;
    public int height;
    public Uri music;
    public MovieRenderer renderer;

    public MovieExporter(Context context) {
        this.context = context;
    }

    /**
     * Keeps only the size; bitRate, frameRate and iFrameInterval, which a real encoder would use,
     * are ignored here.
     */
    public void setVideoParams(int width, int height, int bitRate, int frameRate, int iFrameInterval) {
        this.width = width;
        this.height = height;
    }

    public void setMusic(Uri music) {
        this.music = music;
    }

    public void setRenderer(MovieRenderer renderer) {
        this.renderer = renderer;
    }

    public void start(Listener listener) {
        VideoDetail target = VideoUtils.createVideoDetail(context);
        File file = new File(target.getPath());
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            handler.post(() -> writeFrame(0, out, file, target, listener));
        } catch (IOException e) {
            listener.onFinished(target, false);
        }
    }

    private void writeFrame(int index, OutputStream out, File file, VideoDetail target, Listener listener) {
        PhotoSource photos = renderer.getPhotoMovie().getPhotoSource();
        try {
            if (index < photos.size()) {
                Bitmap frame = photos.get(index).getBitmap();
                if (frame != null) {
                    if (width > 0 && height > 0) frame = Bitmap.createScaledBitmap(frame, width, height, true);
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                listener.onProgress(R.string.saving_video, 100 * (index + 1) / (photos.size() + 1));
                handler.post(() -> writeFrame(index + 1, out, file, target, listener));
                return;
            }
            if (music != null) {
                try (InputStream in = new FileInputStream(music.getPath())) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            }
            out.close();
        } catch (IOException e) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            listener.onFinished(target, false);
            return;
        }
        listener.onProgress(R.string.saving_video, 100);
        listener.onFinished(addToMediaStore(file, renderer.getPhotoMovie().getDuration()), true);
    }

    private VideoDetail addToMediaStore(File file, int duration) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DATE_MODIFIED, now / 1000);
        if (VideoUtils.isQOrLater()) values.put(MediaStore.Video.Media.RELATIVE_PATH, VideoUtils.getRelativeDir(context));
        Uri row = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        long id = row == null ? 0 : Long.parseLong(row.getLastPathSegment());
        return new VideoDetail(id, file.getName(), file.getPath(), duration, file.length(), now);
    }

    public interface Listener {
        void onProgress(@StringRes int stageId, int progress);

        void onFinished(VideoDetail detail, boolean success);
    }
}
