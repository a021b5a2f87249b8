/*
 * Computes rectangles that centre a source image of one aspect ratio within a destination of
 * another. cropRect returns the source region, in source pixels, that fills the destination after
 * a centred crop. cropRectF returns where the whole source lands inside the destination, in
 * destination coordinates, leaving equal bars on two sides. Both fill the rectangle passed in, or
 * a new one when it is null. Both treat ratios within 0.01 as equal.
 */
package app.media;

import android.graphics.Rect;
import android.graphics.RectF;

public class CropUtils {
    public static Rect cropRect(Rect srcRect, int srcWidth, int srcHeight, float dstWidth, float dstHeight) {
        if (srcRect == null) {
            srcRect = new Rect();
        }

        float destRatio = dstWidth / dstHeight;
        float srcRatio = (float) srcWidth / (float) srcHeight;

        // Near-equal ratios take the whole source, with no crop.
        if (Math.abs(destRatio - srcRatio) < 0.01) {
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = srcWidth;
            srcRect.bottom = srcHeight;
        } else if (srcRatio > destRatio) {
            // scale so that the source height matches the destination height
            float scale = dstHeight / srcHeight;
            // Example: a 200x100 source into 100x100 gives scale 1 and left (200-100)/1/2 = 50,
            // right 150, a centred 100x100 region.
            srcRect.left = (int) ((srcWidth * scale - dstWidth) / scale / 2.0F);
            srcRect.top = 0;
            srcRect.right = srcWidth - srcRect.left;
            srcRect.bottom = srcHeight;
        } else {
            // scale so that the source width matches the destination width
            float scale = dstWidth / srcWidth;
            srcRect.left = 0;
            // Example: a 100x200 source into 100x100 gives top 50 and bottom 150.
            srcRect.top = (int) ((srcHeight * scale - dstHeight) / scale / 2.0F);
            srcRect.right = srcWidth;
            srcRect.bottom = srcHeight - srcRect.top;
        }

        return srcRect;
    }

    public static RectF cropRectF(RectF srcRect, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        if (srcRect == null) {
            srcRect = new RectF();
        }

        float destRatio = (float) dstWidth / (float) dstHeight;
        float srcRatio = (float) srcWidth / (float) srcHeight;

        if (Math.abs(destRatio - srcRatio) < 0.01) {
            srcRect.left = 0f;
            srcRect.top = 0f;
            srcRect.right = dstWidth;
            srcRect.bottom = dstHeight;
        } else if (srcRatio > destRatio) {
            srcRect.left = 0f;
            srcRect.right = dstWidth;
            int centerY = dstHeight / 2;
            // Example: a 200x100 source (ratio 2) into 100x100 gives centerY 50 and half-height
            // (int)(100/2)/2 = 25, so top 25 and bottom 75. Integer halving can drop a pixel for
            // odd sizes.
            int dstHeightNew = (int) (dstWidth / srcRatio) / 2;
            srcRect.top = centerY - dstHeightNew;
            srcRect.bottom = centerY + dstHeightNew;
        } else {
            srcRect.top = 0f;
            srcRect.bottom = dstHeight;
            int centerX = dstWidth / 2;
            // The scaled width is halved, then spread either side of the horizontal centre.
            int dstWidthNew = (int) (dstHeight * srcRatio) / 2;
            srcRect.left = centerX - dstWidthNew;
            srcRect.right = centerX + dstWidthNew;
        }

        return srcRect;
    }
}
