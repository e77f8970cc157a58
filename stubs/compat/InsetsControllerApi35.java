// Stand-in name for androidx.core.view.WindowInsetsControllerCompat (its Impl35 body); see InsetsControllerLegacy.
package compat;

import android.view.Window;

public final class InsetsControllerApi35 extends InsetsControllerApi30 {
    public InsetsControllerApi35(Window window, InsetsHolder holder) {
        super(window, holder);
    }
}
