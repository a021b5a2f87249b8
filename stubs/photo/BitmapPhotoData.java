// Stand-in for the photo-movie renderer's bitmap photo (the real library is not part of this
// project). Decodes "drawable://<id>", "file://<path>" or a plain path, once, subsampled by
// sampleSize.
package photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class BitmapPhotoData extends PhotoData {
    public final Context context;
    public final String uri;
    public final int width;
    public final int height;
    public final int sampleSize;
    public Bitmap bitmap;

    public BitmapPhotoData(Context context, String uri, int width, int height, int sampleSize) {
        this.context = context;
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.sampleSize = sampleSize;
    }

    @Override
    public Bitmap getBitmap() {
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            if (uri.startsWith("drawable://")) {
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        Integer.parseInt(uri.substring("drawable://".length())), options);
            } else {
                bitmap = BitmapFactory.decodeFile(Uri.parse(uri).getPath(), options);
            }
        }
        return bitmap;
    }
}
