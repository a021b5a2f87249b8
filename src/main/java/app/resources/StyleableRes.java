/*
 * Pairs each attribute-id array with index constants that name its slots, so a styled-attribute
 * lookup reads each value by position.
 */
package app.resources;

public final class StyleableRes {
    public static final int   LoadingImageView_circleCrop         = 0;
    public static final int   LoadingImageView_imageAspectRatio   = 1;
    public static final int   LoadingImageView_imageAspectRatioAdjust = 2;
    /**
     * The order here must match the index constants above; for example,
     * LoadingImageView_imageAspectRatio is 1, so it reads the second entry.
     */
    public static final int[] LoadingImageView = {
            0x7f0300de,
            0x7f030252,
            0x7f030253
    };

    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
    public static final int[] SignInButton = {
            0x7f0300a1,
            0x7f030129,
            0x7f0303e2
    };
}
