// Plain stand-in for the API 28 outline that sets WindowManager.LayoutParams.layoutInDisplayCutoutMode (SHORT_EDGES); a framework field, no library member.
package compat;

import android.view.WindowManager;

public final class LayoutParamsCompat {
    private LayoutParamsCompat() {}

    public static void applyCutoutMode(WindowManager.LayoutParams attrs) { attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; }
}
