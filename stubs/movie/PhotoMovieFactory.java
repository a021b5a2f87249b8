// Stand-in for the photo-movie renderer's factory (the real library is not part of this
// project). The style number is kept on the movie; no transition is drawn.
package movie;

import photo.PhotoSource;

public class PhotoMovieFactory {
    public static PhotoMovie generate(PhotoSource source, int type) {
        return new PhotoMovie(source, type);
    }
}
