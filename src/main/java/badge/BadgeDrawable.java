/*
 * Draws a wrapped icon and, when the count is not 0, a filled accent circle with the count on top
 * of it. onBoundsChange gives the icon the drawable's own rectangle, so both are painted in one
 * place. The BadgeStyle decides the circle's corner and size. setCount redraws the drawable, and
 * alpha and colour filters reach only the icon. Builder keeps the context and style, so each new
 * icon gets a badge that looks the same.
 */
package badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import com.ralroza.videoslide.R;

/**
 * An icon with a count drawn in a round badge over it. A count of 0 shows the icon alone.
 */
public class BadgeDrawable extends Drawable {
    public final Drawable icon;
    public final BadgeStyle style;
    public final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int count;

    /**
     * The paints are set up once here. draw changes only the text size, because that depends on
     * the current bounds.
     */
    public BadgeDrawable(Context context, Drawable icon, BadgeStyle style) {
        this.icon = icon;
        this.style = style;
        badgePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setCount(int count) {
        this.count = count;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The icon is drawn in exactly the drawable's bounds, so the badge sits over the icon's
        // own rectangle.
        icon.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return icon.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return icon.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        icon.draw(canvas);
        if (count == 0) return;
        Rect bounds = getBounds();
        // The diameter comes from the shorter side. With 48×36 bounds and a scale of 0.5, it is
        // round(18.0) = 18 px.
        int size = Math.round(Math.min(bounds.width(), bounds.height()) * style.scale);
        Rect badge = new Rect();
        // Places a size×size square inside the bounds at the style's gravity and writes it into
        // badge, for example the top right corner.
        Gravity.apply(style.gravity, size, size, bounds, badge);
        canvas.drawCircle(badge.exactCenterX(), badge.exactCenterY(), size / 2f, badgePaint);
        textPaint.setTextSize(size * 0.7f);
        // Counts above 99 show as "99+". Negative counts are still drawn. ascent is negative and
        // descent positive, so subtracting half their sum moves the baseline down until the glyphs
        // are centred on the circle.
        canvas.drawText(count > 99 ? "99+" : String.valueOf(count), badge.exactCenterX(),
                badge.exactCenterY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        icon.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        icon.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent covers both a see-through icon and the antialiased circle edge.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Holds what every badge of a screen shares, so that each menu rebuild can make a new one.
     */
    public static class Builder {
        public final Context context;
        public final BadgeStyle style;

        public Builder(Context context, BadgeStyle style) {
            this.context = context;
            this.style = style;
        }

        /**
         * Every call wraps the given icon in a new BadgeDrawable that shares this builder's
         * context and style.
         */
        public BadgeDrawable build(Drawable icon) {
            return new BadgeDrawable(context, icon, style);
        }
    }
}
