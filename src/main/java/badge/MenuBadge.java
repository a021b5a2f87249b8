/*
 * Wraps a menu item's icon in a badge on the first call. Later calls find the badge already in
 * place and return it, which keeps its count.
 */
package badge;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

/**
 * Puts a BadgeDrawable on a menu item's icon, once; later calls return the same badge.
 */
public class MenuBadge {
    public static BadgeDrawable update(MenuItem item, BadgeDrawable.Builder builder) {
        Drawable icon = item.getIcon();
        // Without this check, each call would wrap the previous badge in another badge.
        if (icon instanceof BadgeDrawable) return (BadgeDrawable) icon;
        BadgeDrawable badge = builder.build(icon);
        item.setIcon(badge);
        return badge;
    }
}
