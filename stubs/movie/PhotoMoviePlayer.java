// Stand-in for the photo-movie renderer's player (the real library is not part of this
// project). prepare takes the duration from the movie's photos; start, pause, stop, seekTo and
// the loop drive the MovieListener from a main-thread clock that ticks every TICK ms.
package movie;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import playback.MovieController;
import render.MovieRenderer;

public class PhotoMoviePlayer {
    public static final int TICK = 40;

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable tick = this::onTick;
    public MovieRenderer renderer;
    public MovieController.MovieListener movieListener;
    public OnPreparedListener preparedListener;
    public PhotoMovie photoMovie;
    public Uri music;
    public boolean loop;
    public boolean prepared;
    public boolean playing;
    public int duration;
    public int position;
    public long lastTick;

    public PhotoMoviePlayer(Context context) {
        this.context = context;
    }

    public void setMovieRender(MovieRenderer renderer) {
        this.renderer = renderer;
    }

    public MovieRenderer getMovieRenderer() {
        return renderer;
    }

    public void setMovieListener(MovieController.MovieListener movieListener) {
        this.movieListener = movieListener;
    }

    public void setOnPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setMusic(Uri music) {
        this.music = music;
    }

    public void removeMusic() {
        music = null;
    }

    /**
     * A new movie, or null for none; the player must be prepared again.
     */
    public void setDataSource(PhotoMovie photoMovie) {
        stop();
        this.photoMovie = photoMovie;
        prepared = false;
        duration = 0;
        if (renderer != null) {
            renderer.setPhotoMovie(photoMovie);
            renderer.drawFrame(0);
        }
    }

    public PhotoMovie getPhotoMovie() {
        return photoMovie;
    }

    public void prepare() {
        if (photoMovie == null) {
            if (preparedListener != null) preparedListener.onError(this);
            return;
        }
        if (preparedListener != null) preparedListener.onPreparing(this, 0f);
        // The movie's size is that of its first photo that decodes.
        int width = 0, height = 0;
        for (int i = 0; i < photoMovie.getPhotoSource().size(); i++) {
            Bitmap bitmap = photoMovie.getPhotoSource().get(i).getBitmap();
            if (bitmap != null && width == 0) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
        }
        duration = photoMovie.getDuration();
        prepared = true;
        if (preparedListener != null) preparedListener.onPreparing(this, 1f);
        if (preparedListener != null) preparedListener.onPrepared(this, width, height);
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getDuration() {
        return duration;
    }

    public void start() {
        if (!prepared || playing) return;
        playing = true;
        lastTick = SystemClock.uptimeMillis();
        handler.postDelayed(tick, TICK);
        if (movieListener == null) return;
        if (position == 0) {
            movieListener.onMovieStarted();
        } else {
            movieListener.onMovieResumed();
        }
    }

    public void pause() {
        if (!playing) return;
        playing = false;
        handler.removeCallbacks(tick);
        if (movieListener != null) movieListener.onMoviePaused();
    }

    public void stop() {
        playing = false;
        handler.removeCallbacks(tick);
        position = 0;
    }

    public void seekTo(int position) {
        this.position = Math.max(0, Math.min(position, duration));
        if (renderer != null) renderer.drawFrame(this.position);
        if (movieListener != null) movieListener.onMovieUpdate(this.position);
    }

    public void release() {
        stop();
        photoMovie = null;
        prepared = false;
    }

    private void onTick() {
        long now = SystemClock.uptimeMillis();
        position += (int) (now - lastTick);
        lastTick = now;
        if (position >= duration) {
            if (loop) {
                position = duration > 0 ? position % duration : 0;
            } else {
                stop();
                if (renderer != null) renderer.drawFrame(0);
                if (movieListener != null) movieListener.onMovieEnd();
                return;
            }
        }
        if (renderer != null) renderer.drawFrame(position);
        if (movieListener != null) movieListener.onMovieUpdate(position);
        handler.postDelayed(tick, TICK);
    }

    public interface OnPreparedListener {
        void onPreparing(PhotoMoviePlayer player, float progress);

        void onPrepared(PhotoMoviePlayer player, int width, int height);

        void onError(PhotoMoviePlayer player);
    }
}
