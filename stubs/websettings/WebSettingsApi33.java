// Stand-in name for the API 33 helper: WebSettings.setAlgorithmicDarkeningAllowed(false).
package websettings;

import android.webkit.WebSettings;

public final class WebSettingsApi33 {
    private WebSettingsApi33() {}

    public static void configure(WebSettings settings) { settings.setAlgorithmicDarkeningAllowed(false); }
}
