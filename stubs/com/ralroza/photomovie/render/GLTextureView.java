// Stand-in for the photo-movie renderer's GL view (the real library is not part of this
// project): a plain view that draws the current frame's bitmap, centre-cropped.
package com.ralroza.photomovie.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.media.CropUtils;

public class GLTextureView extends View {
    public Bitmap frame;

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrame(Bitmap frame) {
        this.frame = frame;
        invalidate();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame != null && getWidth() > 0 && getHeight() > 0) {
            Rect src = CropUtils.cropRect(null, frame.getWidth(), frame.getHeight(), getWidth(), getHeight());
            canvas.drawBitmap(frame, src, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
