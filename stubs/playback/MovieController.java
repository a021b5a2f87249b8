// Stand-in for the photo-movie renderer's playback callbacks (the real library is not part of
// this project).
package playback;

public interface MovieController {
    interface MovieListener {
        void onMovieStarted();

        void onMovieUpdate(int elapsed);

        void onMovieResumed();

        void onMovieEnd();

        void onMoviePaused();
    }
}
