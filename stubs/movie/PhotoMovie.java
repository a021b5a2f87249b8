// Stand-in for the photo-movie renderer's movie (the real library is not part of this project):
// the photos in order, each shown for PHOTO_DURATION ms, with the style number it was made with.
package movie;

import photo.PhotoData;
import photo.PhotoSource;

public class PhotoMovie {
    public static final int PHOTO_DURATION = 3000;

    public final PhotoSource photoSource;
    public final int type;

    public PhotoMovie(PhotoSource photoSource, int type) {
        this.photoSource = photoSource;
        this.type = type;
    }

    public PhotoSource getPhotoSource() {
        return photoSource;
    }

    public int getDuration() {
        return photoSource.size() * PHOTO_DURATION;
    }

    /**
     * The photo on screen at the given time, or null for an empty movie.
     */
    public PhotoData getPhotoAt(int elapsed) {
        if (photoSource.size() == 0) return null;
        return photoSource.get(Math.max(0, Math.min(photoSource.size() - 1, elapsed / PHOTO_DURATION)));
    }
}
