/*
 * Holds integer IDs for the app's page animation resources.
 */
package com.fentalix.beetsshort;

public final class R$anim {
    public static int page_fade_in = 0x7f010030;
    public static int page_fade_out = 0x7f010031;
    public static int page_scale_image = 0x7f010032;
}
