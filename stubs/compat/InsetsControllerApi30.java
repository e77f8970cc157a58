// Stand-in name for androidx.core.view.WindowInsetsControllerCompat (its Impl30 body); see InsetsControllerLegacy.
package compat;

import android.view.Window;

public class InsetsControllerApi30 extends InsetsControllerLegacy {
    public InsetsControllerApi30(Window window, InsetsHolder holder) {
        super(window, holder);
    }
}
