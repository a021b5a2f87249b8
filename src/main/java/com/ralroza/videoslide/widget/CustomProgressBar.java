/*
 * Draws a horizontal bar: a grey track across the full view with an accent fill over it. The
 * fill's width is progress divided by a fixed max of 100, and setProgress redraws the bar.
 */
package com.ralroza.videoslide.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ralroza.videoslide.R;

/**
 * A horizontal bar for long progress values: a grey track filled in the accent colour up to
 * progress / max.
 */
public class CustomProgressBar extends View {
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public long progress;
    /**
     * Fixed at 100, so progress reads as a percentage.
     */
    public final long max = 100;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFFDDDDDD);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public long getMax() {
        return max;
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track covers the whole view, so the fill is drawn over it.
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        if (max > 0) {
            // Progress is capped at max before scaling. On a 200 px wide view, 40 fills 80 px and
            // 150 fills all 200 px.
            canvas.drawRect(0, 0, getWidth() * Math.min(progress, max) / (float) max, getHeight(), progressPaint);
        }
    }
}
