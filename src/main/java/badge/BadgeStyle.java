/*
 * A fixed pair read by BadgeDrawable.draw: a Gravity constant that places the badge, and a scale
 * that multiplies the icon's shorter side to give the diameter.
 */
package badge;

/**
 * Where a badge sits on its icon (a Gravity) and its diameter as a share of the icon's size.
 */
public class BadgeStyle {
    public final float scale;
    public final int gravity;

    public BadgeStyle(float scale, int gravity) {
        this.scale = scale;
        this.gravity = gravity;
    }

    public static BadgeStyle create(float scale, int gravity) {
        return new BadgeStyle(scale, gravity);
    }
}
