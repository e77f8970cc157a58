package online.welmemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.web.AssetUrlMapper;
import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import kotlin.Pair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Issue 3 (job J2): the local server serves the bundled client, a staged build, and refuses bad requests.
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {
    static final String[] UNSAFE = {"a/../index.html", "a\\b.js", "a\u0000b.js", "/index.html"};
    static final String RETURN_LINE = "localStorage.setItem('welmemex_ios_select','1')";

    static String http(MainActivity activity, String request) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", activity.localHost.localPort)) {
            socket.setSoTimeout(10_000);
            socket.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
            socket.shutdownOutput();
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String body(String response) {
        return response.substring(response.indexOf("\r\n\r\n") + 4);
    }

    @Test
    public void servesBundledPageWithBridgeAndReturnLineOnce() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("welmemex", Context.MODE_PRIVATE)
                .edit().putBoolean("welmemex.returnToSelect", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        try {
            String first = http(activity, "GET /index.html HTTP/1.1\r\nHost: localhost\r\n\r\n");
            assertTrue(first, first.startsWith("HTTP/1.0 200 OK\r\n"));
            String page = body(first);
            assertTrue(page, page.contains("<head><script>window.__WELMEMEX_GAME_SERVER__=\"wss://ws.game.example/gs\";"));
            assertTrue(page, page.contains("<title>Welmemex</title>"));
            assertEquals(page.indexOf(RETURN_LINE), page.lastIndexOf(RETURN_LINE));
            assertTrue(page, page.contains(RETURN_LINE));
            assertTrue(first, first.contains("\r\nContent-Type: " + AssetUrlMapper.contentTypeFor("index.html") + "\r\n"));
            assertTrue(first, first.contains("\r\nX-Content-Type-Options: nosniff\r\n"));
            assertTrue(first, first.contains("\r\nContent-Length: " + page.getBytes(StandardCharsets.UTF_8).length + "\r\n"));

            String head = http(activity, "HEAD /index.html HTTP/1.1\r\n\r\n");
            String root = body(http(activity, "GET / HTTP/1.1\r\n\r\n"));
            assertFalse(root, root.contains(RETURN_LINE));
            assertTrue(root, root.contains("<head><script>window.__WELMEMEX_GAME_SERVER__="));
            assertTrue(head, head.contains("\r\nContent-Length: " + root.getBytes(StandardCharsets.UTF_8).length + "\r\n"));
            assertEquals("", body(head));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void stagedBuildIsServedFirstAndUnsafePathsAreNotRead() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        try {
            File staged = File.createTempFile("staged", ".html");
            staged.deleteOnExit();
            Files.write(staged.toPath(), "<html><head></head><body>staged build</body></html>".getBytes(StandardCharsets.UTF_8));
            HashMap<String, File> files = new HashMap<>();
            files.put("index.html", staged);
            files.put("extra.js", staged);
            for (String unsafe : UNSAFE) {
                files.put(unsafe, staged);
            }
            activity.updater.cache = new Pair<>("build-1", files);

            String page = body(http(activity, "GET /index.html HTTP/1.1\r\n\r\n"));
            assertTrue(page, page.startsWith("<html><head><script>window.__WELMEMEX_GAME_SERVER__="));
            assertTrue(page, page.endsWith("</script></head><body>staged build</body></html>"));
            assertTrue(body(http(activity, "GET /extra.js HTTP/1.1\r\n\r\n")).endsWith("<body>staged build</body></html>"));
            for (String unsafe : UNSAFE) {
                assertNull(unsafe, activity.localHost.assets.invoke(unsafe));
            }

            files.put("index.html", new File(staged.getPath() + ".missing"));
            String fallback = body(http(activity, "GET /index.html HTTP/1.1\r\n\r\n"));
            assertTrue(fallback, fallback.contains("<title>Welmemex</title>"));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void badRequestsAreRefused() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        try {
            String[][] cases = {
                {"GET\r\n\r\n", "400"},
                {"GET /index.html HTTP/1.1\r\nHost: x\r\n", "400"},
                {"CONNECT localhost:443 HTTP/1.1\r\n\r\n", "405"},
                {"GET index.html HTTP/1.1\r\n\r\n", "400"},
                {"GET //host/index.html HTTP/1.1\r\n\r\n", "400"},
                {"GET /a://b HTTP/1.1\r\n\r\n", "400"},
                {"GET /a\\index.html HTTP/1.1\r\n\r\n", "400"},
                {"GET /index.html#top HTTP/1.1\r\n\r\n", "400"},
                {"GET /a%5Cindex.html HTTP/1.1\r\n\r\n", "400"},
                {"GET /index.html%00 HTTP/1.1\r\n\r\n", "400"},
                {"POST /api HTTP/1.1\r\nContent-Length: 8388609\r\n\r\n", "413"},
            };
            for (String[] c : cases) {
                String response = http(activity, c[0]);
                assertTrue(c[0] + " -> " + response, response.startsWith("HTTP/1.0 " + c[1] + " "));
                assertEquals(c[0], "", body(response));
            }
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
