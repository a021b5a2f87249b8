/*
 * Reveals the current photo through a band between two parallel lines, drawn over the previous
 * segment's last frame. setPoints turns a start and end point in -1..1 coordinates into slope,
 * intercept and extent. In the lead-in a single white line either grows out from the pivot (mode
 * 0) or slides by offset (mode 1). drawFrame then moves upperOffset and lowerOffset apart, and
 * ClipMask draws the photo only between them. Those offsets persist between frames, so the final
 * phase reuses what the last widening frame set.
 */
package com.ralroza.photomovie.segment;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import app.media.AppResources;
import gl.GlCanvas;
import gl.StrokePaint;
import mask.ClipMask;

public class SlideTransition extends TransitionSegment {
    /**
     * 0 from the pivot constructor, where the lead-in line grows from the pivot; 1 from the offset
     * constructor, where it slides.
     */
    public final int mode;
    /**
     * Share of the duration spent on the lead-in; the next 0.7 widens the band and anything later
     * shows the full mask.
     */
    public float startFraction = 0.3f;
    public StrokePaint paint;
    public FrameSegment previousSegment;
    public PointF start, end, pivot;
    /**
     * For a vertical line slope is 0 and intercept holds its x; for a horizontal one, its y;
     * otherwise y = slope*x + intercept. extent is how far the band must open to cover the
     * viewport.
     */
    public float slope, intercept, extent;
    /**
     * Band edge positions in the same units as intercept, written by drawFrame and read by
     * drawMask and drawEdges. maxRadius is the pivot's distance to the farther of start and end.
     */
    public float upperOffset, lowerOffset, maxRadius;
    public float offset;
    /**
     * reversed is true for every line that is not vertical and is passed to the mask. prepared
     * records that maskBuffer has a viewport for the current size.
     */
    public boolean reversed, prepared;
    public float strokeWidth;
    public final ClipMask maskBuffer = new ClipMask();

    public SlideTransition(
            float startX, float startY, float endX, float endY,
            float pivotX, float pivotY
    ) {
        this.mode = 0;
        this.duration = 3000;
        this.pivot = new PointF(pivotX, pivotY);

        final double d1 = Math.sqrt(
                Math.pow(startX - pivotX, 2) + Math.pow(startY - pivotY, 2)
        );
        final double d2 = Math.sqrt(
                Math.pow(endX - pivotX, 2) + Math.pow(endY - pivotY, 2)
        );

        // At the end of the lead-in the line reaches the farther point; e.g. pivot (0,0), start
        // (-0.5,0), end (1,0) gives maxRadius 1.
        this.maxRadius = (float) Math.max(d1, d2);

        setPoints(startX, startY, endX, endY);
    }

    public SlideTransition(
            float startX, float startY, float endX, float endY,
            float offset
    ) {
        this.mode = 1;
        this.duration = 3000;
        // Total shift of both the lead-in line and the band centre; the pivot constructor leaves
        // it at 0.
        this.offset = offset;

        setPoints(startX, startY, endX, endY);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Makes drawMask set the mask viewport again at the new size.
        prepared = false;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public void drawFrame(GlCanvas canvas, float fraction) {
        // The previous segment is painted first, so every part outside the band shows it.
        ensureEffect(canvas);

        if (!ready) {
            return;
        }

        if (photo != null) {
            photo.loadTexture(canvas);
        }

        //lead in time
        if (fraction <= startFraction) {
            // Rescales the lead-in to 0..1; with startFraction 0.3, fraction 0.15 becomes 0.5.
            fraction /= startFraction;
            drawByMode(canvas, fraction);
            return;
        }

        //out time
        if (fraction > startFraction + 0.4f + 0.3f
        ) {
            // Past startFraction + 0.7 the mask keeps the offsets from the last widening frame and
            // no edge lines are drawn.
            drawMask(canvas);
            return;
        }

        //mid time
        float alpha;
        // alpha rises from 0 to 0.5 over 0.2, holds 0.5 for 0.3, then rises to 1 over 0.2. With
        // startFraction 0.3, fraction 0.4 gives 0.25, 0.7 gives 0.5 and 0.9 gives 0.75.
        if (fraction < startFraction + 0.2f) {
            // 0.0 - 0.5
            alpha = (fraction - startFraction) / 0.4f;
        } else if (fraction <= 0.2f + startFraction + 0.3f) {
            alpha = 0.5f;
        } else {
            alpha = (fraction - 0.3f - startFraction) / 0.4f;
        }

        final float sx = viewport.width();
        final float sy = viewport.height();
        final float shortSide = Math.min(sx, sy);
        // Half-width of the band. The stroke term adds a margin so the edges leave the screen at
        // alpha 1; e.g. extent 1.2, strokeWidth 10, shortSide 1000 and alpha 0.5 give (1.2 + 0.04)
        // * 0.5 = 0.62.
        final float diff = (extent + strokeWidth * 4f / shortSide) * alpha;
        upperOffset =
                (mode == 0 ? intercept : intercept + offset) + diff;
        lowerOffset =
                (mode == 0 ? intercept : intercept + offset) - diff;
        drawMask(canvas);
        drawEdges(canvas, alpha);
    }

    /**
     * Draws one band edge at the given intercept.
     */
    private void drawEdge(GlCanvas canvas, float edgeOffset) {
        float x1 = 0, y1 = 0, x2 = 0, y2 = 0;
        // Vertical and horizontal lines keep the start-to-end span and put edgeOffset on the other
        // axis. A sloped line runs from x = -3 to 3, so it passes both sides of the -1..1
        // viewport.
        if (start.x == end.x) {
            x1 = edgeOffset;
            y1 = start.y;
            x2 = edgeOffset;
            y2 = end.y;
        } else if (start.y == end.y) {
            x1 = start.x;
            y1 = edgeOffset;
            x2 = end.x;
            y2 = edgeOffset;
        } else {
            x1 = -3;
            y1 = x1 * slope + edgeOffset;
            x2 = 3;
            y2 = x2 * slope + edgeOffset;
        }

        // Maps to viewport pixels as X = width*(x+1)/2 and Y = height*(1-y)/2, so (-1,1) is the
        // top left and (1,-1) the bottom right.
        float X1 = viewport.width() * ((x1 - 1F) / 2F + 1F);
        float Y1 = viewport.height() * (-1F * ((y1 - 1F) / 2F));
        float X2 = viewport.width() * ((x2 - 1F) / 2F + 1F);
        float Y2 = viewport.height() * (-1F * ((y2 - 1F) / 2F));

        canvas.drawLine(X1, Y1, X2, Y2, paint);
    }

    private void drawMask(GlCanvas canvas) {
        if (photo == null || !photo.loadTexture(canvas)) {
            return;
        }

        // Runs once per size, and only for a non-empty viewport.
        if (!prepared && !viewport.isEmpty()) {
            maskBuffer.prepare();
            maskBuffer.setViewport((int) viewport.left, (int) viewport.top, (int) viewport.right,
                    (int) viewport.bottom);
            prepared = true;
        }
        if (prepared) {
            canvas.save();
            // Both edges share the line's slope, so the photo shows only between two parallel
            // lines.
            maskBuffer.setLines(slope, upperOffset, slope, lowerOffset, reversed);
            maskBuffer.drawTexture(0, this.photo.texture.getId(), photo.textureInfo,
                    new RectF(photo.sourceRect), viewport);
            canvas.restore();
        }
    }

    private void drawByMode(GlCanvas canvas, float alpha) {
        if (mode == 1) {
            drawSlideEdge(canvas, alpha);
        } else if (mode == 0) {
            drawCircleEdge(canvas, alpha);
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private void drawSlideEdge(GlCanvas canvas, float alpha) {
        float X1 = 0, Y1 = 0, X2 = 0, Y2 = 0;
        // Used only for sloped lines; e.g. intercept 0, offset 0.4 and alpha 0.5 place the line at
        // 0.2.
        final float intercept = this.intercept + offset * alpha;

        if (start.x == end.x) {
            X1 = start.x + offset * alpha;
            Y1 = start.y;
            X2 = end.x + offset * alpha;
            Y2 = end.y;
        } else if (start.y == end.y) {
            X1 = start.x;
            Y1 = start.y + offset * alpha;
            X2 = end.x;
            Y2 = end.y + offset * alpha;
        } else {
            X1 = start.x;
            Y1 = X1 * slope + intercept;
            X2 = end.x;
            Y2 = X2 * slope + intercept;
        }

        X1 = viewport.width() * ((X1 - 1F) / 2F + 1F);
        Y1 = viewport.height() * (-1F * ((Y1 - 1F) / 2F));
        X2 = viewport.width() * ((X2 - 1F) / 2F + 1F);
        Y2 = viewport.height() * (-1F * ((Y2 - 1F) / 2F));

        canvas.drawLine(X1, Y1, X2, Y2, paint);
    }

    private void drawCircleEdge(GlCanvas canvas, float alpha) {
        // The line grows evenly on both sides of the pivot and reaches maxRadius at alpha 1.
        final float radius = maxRadius * alpha;
        float X1 = 0, Y1 = 0, X2 = 0, Y2 = 0;

        if (start.x == end.x) {
            X1 = pivot.x;
            Y1 = pivot.y + radius;
            X2 = pivot.x;
            Y2 = pivot.y - radius;
        } else if (start.y == end.y) {
            X1 = pivot.x + radius;
            Y1 = pivot.y;
            X2 = pivot.x - radius;
            Y2 = pivot.y;
        } else {
            // Projects the radius onto the x axis; for slope 1 this gives dx = radius * 0.707. The
            // ends lie on the start-to-end line, centred horizontally on the pivot.
            float dx = (float) (radius * Math.cos(Math.atan(slope)));
            X1 = pivot.x + dx;
            Y1 = X1 * slope + intercept;
            X2 = pivot.x - dx;
            Y2 = X2 * slope + intercept;
        }

        X1 = viewport.width() * ((X1 - 1F) / 2F + 1F);
        Y1 = viewport.height() * (-1F * ((Y1 - 1F) / 2F));
        X2 = viewport.width() * ((X2 - 1F) / 2F + 1F);
        Y2 = viewport.height() * (-1F * ((Y2 - 1F) / 2F));
        canvas.drawLine(X1, Y1, X2, Y2, paint);

    }

    private void drawEdges(GlCanvas canvas, float alpha) {
        drawEdge(canvas, this.upperOffset);
        drawEdge(canvas, this.lowerOffset);
    }

    private void ensureEffect(GlCanvas canvas) {
        if (previousSegment == null) {
            // Looked up once, then cached.
            previousSegment = movie.getTimeline().previousOf(this);
        }

        if (previousSegment != null) {
            // Fraction 1 draws its final frame.
            previousSegment.drawFrame(canvas, 1F);
        }
    }

    private void setPoints(float startX, float startY, float endX, float endY) {
        this.start = new PointF(startX, startY);
        this.end = new PointF(endX, endY);
        this.reversed = startX != endX;
        this.paint = new StrokePaint();
        this.paint.setColor(Color.WHITE);
        final float density = AppResources.getInstance().getDensity();
        // 5 dp rounded to whole pixels; e.g. density 3 gives (int) 15.5 = 15. The value is also
        // kept in strokeWidth for the band margin.
        this.paint.setLineWidth(strokeWidth = (int) (5f * density + 0.5f));

        // computeExtent reads slope and intercept, so it must run after computeLine.
        computeLine();
        computeExtent();

        this.maskBuffer.setFlipped(false);
    }

    private void computeLine() {
        if (start.x == end.x) {
            this.slope = 0;
            // Vertical and horizontal lines keep their fixed coordinate in intercept with slope 0;
            // the draw methods tell these cases apart with the same start/end checks.
            this.intercept = start.x;
        } else if (start.y == end.y) {
            this.slope = 0;
            this.intercept = start.y;
        } else {
            this.slope = (end.y - start.y) / (end.x - start.x);
            // Equals end.y - slope*end.x; start (0,0) and end (2,1) give slope 0.5 and intercept
            // 2/(0-2) + 1 = 0.
            this.intercept = (end.y * end.x - start.y * end.x) / (start.x -
                    end.x) +
                    end.y;
        }
    }

    private void computeExtent() {
        if (start.x == end.x) {
            float x = start.x;

            if (mode != 0) {
                x += offset;
            }

            // Distance from the line to the farther viewport edge; x 0.2 gives max(1.2, 0.8) =
            // 1.2.
            float d1 = Math.abs(x - -1f);
            float d2 = Math.abs(1f - x);

            this.extent = Math.max(d1, d2);

        } else if (start.y == end.y) {
            float y = start.y;

            if (mode != 0) {
                y += offset;
            }

            float d1 = Math.abs(y - -1f);
            float d2 = Math.abs(1f - y);

            this.extent = Math.max(d1, d2);

        } else {
            // Writes the line as a*x + b*y + c = 0: mode 1 uses the shifted slope form, and mode 0
            // uses the two points.
            float a = 0, b = 0, c = 0;
            if (mode != 0) {
                a = slope;
                c = intercept + offset;
                b = -1f;
            } else {
                a = end.y - start.y;
                b = start.x - end.x;
                c = end.x * start.y - start.x * end.y;
            }

            final float distance = (float) Math.sqrt(a * a + b * b);

            // distance from the line to each viewport corner
            final float p1 = Math.abs(a * -1f + b * 1f + c) / distance;
            final float p2 = Math.abs(a * 1f + b * 1f + c) / distance;
            final float p3 = Math.abs(a * 1f + b * -1f + c) / distance;
            final float p4 = Math.abs(a * -1f + b * -1f + c) / distance;

            // On a tie the earlier corner in p1..p4 order wins below.
            float max = Math.max(p1, p2);
            max = Math.max(max, p3);
            max = Math.max(max, p4);

            // A point is taken from the farthest corner, with x scaled by slope when reversed, and
            // extent is its vertical gap to intercept + offset.
            final float cof = reversed ? slope : 1f;

            float x = 0, y = 0;

            if (max == p1) {
                x = -1f * cof;
                y = 1f - x;
            } else if (max == p2) {
                x = 1f * cof;
                y = 1f - x;
            } else if (max == p3) {
                x = 1f * cof;
                y = -1f - x;
            } else {
                x = -1f * cof;
                y = -1f - x;
            }

            this.extent = Math.abs(y - (intercept + offset));
        }
    }

    public SlideTransition disableLeadIn() {
        // With 0 the band starts widening at once and alpha reaches 1 at fraction 0.7.
        startFraction = 0.0f;
        return this;
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, the previous segment is kept from being released, because every frame
        // draws it.
        if (previousSegment == null) {
            previousSegment = movie.getTimeline().previousOf(this);
        }
        if (previousSegment != null) {
            previousSegment.setReleasable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (previousSegment != null) {
            // Once resumed it becomes releasable again and is released at once.
            previousSegment.setReleasable(true);
            previousSegment.release();
        }
    }
}
