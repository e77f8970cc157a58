// Stand-in name for the API 29 force-dark helper: WebSettings.setForceDark(FORCE_DARK_OFF).
package compat;

import android.webkit.WebSettings;

public final class WebSettingsHelper {
    private WebSettingsHelper() {}

    @SuppressWarnings("deprecation")
    public static void configure(WebSettings settings) { settings.setForceDark(WebSettings.FORCE_DARK_OFF); }
}
