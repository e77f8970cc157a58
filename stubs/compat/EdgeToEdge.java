// Stand-in name for androidx.core.view.WindowCompat's per-API setDecorFitsSystemWindows(window, false) bodies; both hand on to the public facade.
package compat;

import android.view.Window;

import androidx.core.view.WindowCompat;

public final class EdgeToEdge {
    private EdgeToEdge() {}

    public static void applyApi35(Window window) { WindowCompat.setDecorFitsSystemWindows(window, false); }

    public static void applyApi30(Window window) { WindowCompat.setDecorFitsSystemWindows(window, false); }
}
