/*
 * Maps each style name to its integer Android resource identifier as a static int field; the
 * fields are not final, so any code can reassign them at runtime.
 */
package com.fentalix.beetsshort;

public final class R$style {
    public static int Base_Theme_MobileApp = 2131886202;
    public static int Base_Theme_MobileApp_Splash = 2131886203;
    public static int BaseDialog = 2131886378;
    public static int BaseFullScreenDialog = 2131886379;
    public static int BottomSheetDialog = 2131886381;
    public static int BottomSheetModal = 2131886382;
    public static int Theme_BeeShort = 2131886649;
    public static int Theme_BeeShort_Splash = 2131886650;
    public static int Theme_BeeShort_Translucent = 2131886651;
}
