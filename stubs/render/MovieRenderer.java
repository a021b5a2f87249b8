// Stand-in for the photo-movie renderer's base renderer (the real library is not part of this
// project; nothing is drawn with GL). It holds the movie and the filter; a copy carries both.
package render;

import filter.MovieFilter;
import movie.PhotoMovie;

public class MovieRenderer {
    public PhotoMovie photoMovie;
    public MovieFilter filter;

    public MovieRenderer() {
    }

    public MovieRenderer(MovieRenderer other) {
        this.photoMovie = other.photoMovie;
        this.filter = other.filter;
    }

    public void setPhotoMovie(PhotoMovie photoMovie) {
        this.photoMovie = photoMovie;
    }

    public PhotoMovie getPhotoMovie() {
        return photoMovie;
    }

    public MovieFilter getFilter() {
        return filter;
    }

    /**
     * Shows the movie at the given time; the base renderer has no screen.
     */
    public void drawFrame(int elapsed) {
    }
}
