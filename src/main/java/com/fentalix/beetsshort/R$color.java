/*
 * Maps each color resource name to an integer ID that Android resource lookups accept. The fields
 * are static but not final, so the compiler cannot inline them and each use reads the field's
 * current value at run time.
 */
package com.fentalix.beetsshort;

public final class R$color {
    public static int CE0202 = 0x7f050000;
    public static int bg = 0x7f050037;
    public static int black = 0x7f050038;
    public static int black_2a2a2a = 0x7f050039;
    public static int notification_content = 0x7f05036c;
    public static int notification_title = 0x7f05036e;
    public static int selector_ffffff_00c2ff = 0x7f05037f;
    public static int selector_ffffff_e0e0e0 = 0x7f050380;
    public static int status_bar_color = 0x7f05038a;
    public static int tab_home_text_color = 0x7f050391;
    public static int text_888888 = 0x7f050392;
    public static int text_AAAAAA = 0x7f050393;
    public static int text_color1 = 0x7f050394;
    public static int text_preferred_color = 0x7f050395;
    public static int transparent = 0x7f050398;
    public static int white = 0x7f0503a8;
}
