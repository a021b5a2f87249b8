// Stand-in for the photo-movie renderer's photo type (the real library is not part of this
// project). A photo that can be turned into a bitmap.
package photo;

import android.graphics.Bitmap;

public abstract class PhotoData {
    public abstract Bitmap getBitmap();
}
