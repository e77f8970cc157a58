// Stand-in name for androidx.core.view.WindowInsetsControllerCompat (its Impl26 body), built through the public
// WindowInsetsControllerCompat(Window, View), which picks the body for the running API level.
package compat;

import android.view.Window;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class InsetsControllerLegacy {
    public final WindowInsetsControllerCompat controller;

    public InsetsControllerLegacy(Window window, InsetsHolder holder) {
        controller = new WindowInsetsControllerCompat(window, holder.view);
    }

    public final void hideBars() { controller.hide(WindowInsetsCompat.Type.systemBars()); }

    public final void applyBehavior() { controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE); }
}
