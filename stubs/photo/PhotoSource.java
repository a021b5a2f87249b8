// Stand-in for the photo-movie renderer's photo list (the real library is not part of this
// project).
package photo;

import java.util.List;

public class PhotoSource {
    public final List<PhotoData> photos;

    public PhotoSource(List<PhotoData> photos) {
        this.photos = photos;
    }

    public int size() {
        return photos.size();
    }

    public PhotoData get(int index) {
        return photos.get(index);
    }
}
