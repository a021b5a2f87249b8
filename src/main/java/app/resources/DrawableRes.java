/*
 * Declares named int constants that code passes wherever a drawable resource identifier is
 * expected, so images are referred to by name rather than by raw value. The class holds only
 * static final fields and has no behaviour of its own.
 */
package app.resources;

/**
 * Each field is a compile-time constant, so its value is inlined into any class that reads it;
 * changing a value here reaches only code that is recompiled against it.
 */
public final class DrawableRes {
    public static final int common_full_open_on_phone                              = 0x7f070088;
    /**
     * The sign-in button entries come in sets per variant (icon or text) and scheme (dark or
     * light), each with plain, focused, normal and normal-background forms, plus one disabled form
     * per variant.
     */
    public static final int common_google_signin_btn_icon_dark                     = 0x7f070089;
    public static final int common_google_signin_btn_icon_dark_focused             = 0x7f07008a;
    public static final int common_google_signin_btn_icon_dark_normal              = 0x7f07008b;
    public static final int common_google_signin_btn_icon_dark_normal_background   = 0x7f07008c;
    public static final int common_google_signin_btn_icon_disabled                 = 0x7f07008d;
    public static final int common_google_signin_btn_icon_light                    = 0x7f07008e;
    public static final int common_google_signin_btn_icon_light_focused            = 0x7f07008f;
    public static final int common_google_signin_btn_icon_light_normal             = 0x7f070090;
    public static final int common_google_signin_btn_icon_light_normal_background  = 0x7f070091;
    public static final int common_google_signin_btn_text_dark                     = 0x7f070092;
    public static final int common_google_signin_btn_text_dark_focused             = 0x7f070093;
    public static final int common_google_signin_btn_text_dark_normal              = 0x7f070094;
    public static final int common_google_signin_btn_text_dark_normal_background   = 0x7f070095;
    public static final int common_google_signin_btn_text_disabled                 = 0x7f070096;
    public static final int common_google_signin_btn_text_light                    = 0x7f070097;
    public static final int common_google_signin_btn_text_light_focused            = 0x7f070098;
    public static final int common_google_signin_btn_text_light_normal             = 0x7f070099;
    public static final int common_google_signin_btn_text_light_normal_background  = 0x7f07009a;
    /**
     * These last two names pair a disabled and a standard form sharing the same size suffix.
     */
    public static final int googleg_disabled_color_18                              = 0x7f0700ad;
    public static final int googleg_standard_color_18                              = 0x7f0700ae;
}
