/*
 * Starts `MainActivity` through the Robolectric lifecycle, then checks that its web view loaded
 * `index.html` from the activity's own local port. It also fetches that page over a real loopback
 * HTTP connection and checks the served HTML for the injected head script and the ready message
 * call.
 */
package online.welmemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// Issue 2: the app starts, loads its local page, and the local server serves it with the bridge.
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startLoadsAndServesTheBundledPage() throws Exception {
        // `setup()` drives create, start and resume, so the local host is running before its port
        // is read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        try {
            String url = "http://localhost:" + activity.localHost.localPort + "/index.html";
            // The expected URL must match what the web view was given exactly, port included.
            assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());

            // A plain HTTP request to loopback, so the page comes from the activity's server
            // rather than from a shadow.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, connection.getResponseCode());
            String page;
            try (InputStream in = connection.getInputStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Passing the page as the message prints the whole body on failure; the script must
            // sit directly after `<head>`.
            assertTrue(page, page.contains("<head><script>window.__WELMEMEX_GAME_SERVER__=\"wss://ws.game.example/gs\";"));
            assertTrue(page, page.contains("WelmemexNative.postMessage('ready')"));
        } finally {
            // In `finally`, so the activity is torn down even when an assertion fails.
            controller.pause().stop().destroy();
        }
    }
}
