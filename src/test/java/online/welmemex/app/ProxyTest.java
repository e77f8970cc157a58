/*
 * Exercises MainActivity's local server as a proxy in front of an origin server and as a disk
 * cache for game assets. Each test starts an activity, opens an origin object that builds a
 * MockResponse per request and records the requests it receives, then speaks raw HTTP to the local
 * port through LocalServerTest.http and body. Checks cover the forwarded request line and headers,
 * rewritten redirects, chunked request bodies, a 502 when the origin drops the connection, and the
 * cache files and hash index kept in activity.dataStore. Each test destroys its activities in
 * finally so the server port and executor are released.
 */
package online.welmemex.app;

import static online.welmemex.app.LocalServerTest.body;
import static online.welmemex.app.LocalServerTest.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.ByteString;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// Issue 4: the local server proxies to the web origin (J4) and serves game assets from its disk cache or bundle (J3).
@RunWith(RobolectricTestRunner.class)
public class ProxyTest {
    @Test
    public void proxyForwardsGetAndPostToTheOrigin() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // POST answers 201 and anything else 200, and the body names the method, so each assertion
        // can tell which request the proxy sent.
        try (StandInOrigin origin = new StandInOrigin(r -> new MockResponse().setResponseCode(r.getMethod().equals("POST") ? 201 : 200)
                .setHeader("X-Origin", "yes").setBody("answer to " + r.getMethod()))) {
            String got = http(activity, "GET /api/hello HTTP/1.1\r\nHost: localhost\r\nOrigin: http://localhost\r\n"
                    + "Keep-Alive: 5\r\nX-Test: 1\r\nCookie: a=1\r\nCookie: b=2\r\n\r\n");
            // The reply comes back as HTTP/1.0 with the origin's header names in lower case.
            assertTrue(got, got.startsWith("HTTP/1.0 200 OK\r\n") && got.contains("\r\nx-origin: yes\r\n"));
            assertEquals("answer to GET", body(got));
            RecordedRequest get = origin.requests.get(0);
            // The local path /api/hello is appended to the origin's base path, which produces the
            // double slash, and the empty query still leaves a trailing ?; :authority carries the
            // asset host.
            assertEquals("GET /game-assets/new_assets/table//api/hello? HTTP/1.1", get.getRequestLine());
            assertEquals("static-assets.example", get.getHeader(":authority"));
            assertEquals("1", get.getHeader("X-Test"));
            // Repeated Cookie headers are joined with a semicolon into one header and custom
            // headers pass through, while Origin and Keep-Alive are dropped.
            assertEquals("a=1; b=2", get.getHeader("Cookie"));
            assertNull(get.getHeader("Origin"));
            assertNull(get.getHeader("Keep-Alive"));

            // Content-Length 7 covers save=ok exactly; the origin's 201 is relayed with the reason
            // text OK.
            got = http(activity, "POST /api/save HTTP/1.1\r\nContent-Type: text/plain\r\nContent-Length: 7\r\n\r\nsave=ok");
            assertTrue(got, got.startsWith("HTTP/1.0 201 OK\r\n"));
            assertEquals("answer to POST", body(got));
            RecordedRequest post = origin.requests.get(1);
            assertEquals("POST", post.getMethod());
            assertEquals("text/plain", post.getHeader("Content-Type"));
            assertEquals("save=ok", post.getBody().readUtf8());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void proxyRewritesLocationsUnderTheOriginAndPassesCookies() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Paths containing away redirect to another site, other paths to the game host; two
        // Set-Cookie headers are returned, one full and one that is just Secure.
        try (StandInOrigin origin = new StandInOrigin(r -> new MockResponse().setResponseCode(302)
                .setHeader("Location", r.getPath().contains("away") ? "https://elsewhere.example/x" : "https://ws.game.example/select?x=1")
                .addHeader("Set-Cookie", "sid=1; Domain=ws.game.example; Path=/; Secure; SameSite=Lax")
                .addHeader("Set-Cookie", "Secure"))) {
            String got = http(activity, "GET /api/login HTTP/1.1\r\n\r\n");
            assertTrue(got, got.startsWith("HTTP/1.0 302 OK\r\n"));
            // A Location on the game host is rewritten to the same path and query on localhost and
            // the local port, while a Location on another host passes through unchanged.
            assertTrue(got, got.contains("\r\nlocation: http://localhost:" + activity.localHost.localPort + "/select?x=1\r\n"));
            // Cookies pass through with Domain and Secure kept, and the bare Secure cookie arrives
            // as an empty value.
            assertTrue(got, got.contains("\r\nset-cookie: sid=1; Domain=ws.game.example; Path=/; Secure; SameSite=Lax\r\n"));
            assertTrue(got, got.contains("\r\nset-cookie: \r\n"));
            got = http(activity, "GET /api/away HTTP/1.1\r\n\r\n");
            assertTrue(got, got.contains("\r\nlocation: https://elsewhere.example/x\r\n"));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void proxyForwardsChunkedBodiesAndAnswers502WhenTheOriginFails() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Paths containing broken make the origin hang up after reading the request; every other
        // path answers ok.
        try (StandInOrigin origin = new StandInOrigin(r -> r.getPath().contains("broken")
                ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) : new MockResponse().setBody("ok"))) {
            // Two chunks of 3 and 4 bytes, the second with a chunk extension, then a zero chunk
            // and a trailer; the proxy must decode them to abcdefg and send a fixed Content-Length
            // of 7 with no Transfer-Encoding.
            String got = http(activity, "POST /api/chunks HTTP/1.1\r\nTransfer-Encoding: chunked\r\n\r\n"
                    + "3\r\nabc\r\n4;ext=1\r\ndefg\r\n0\r\nX-Trailer: 1\r\n\r\n");
            assertEquals("ok", body(got));
            RecordedRequest post = origin.requests.get(0);
            assertEquals("abcdefg", post.getBody().readUtf8());
            assertEquals("7", post.getHeader("Content-Length"));
            assertNull(post.getHeader("Transfer-Encoding"));

            // The dropped origin connection becomes 502 Bad Gateway.
            got = http(activity, "GET /api/broken HTTP/1.1\r\n\r\n");
            assertTrue(got, got.startsWith("HTTP/1.0 502 Bad Gateway\r\n"));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void cacheStoresStaticAnswersAndServesThemAndBundledAssetsFromDisk() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        try (StandInOrigin origin = new StandInOrigin(r -> new MockResponse()
                .setHeader("Content-Type", "application/octet-stream").setBody("asset bytes"))) {
            // The first GET fetches from the origin and writes the body under dataStore.assetDir,
            // with its SHA-256 hex stored in dataStore.hashes under the request path including its
            // leading slash.
            String request = "GET /assets/cached.bin HTTP/1.1\r\n\r\n";
            assertEquals("asset bytes", body(http(activity, request)));
            File file = new File(activity.dataStore.assetDir, "assets/cached.bin");
            assertEquals("asset bytes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            assertEquals(ByteString.encodeUtf8("asset bytes").sha256().hex(), activity.dataStore.hashes.get("/assets/cached.bin"));

            // The repeat is answered from disk with Content-Length 11, the byte count of asset
            // bytes, and the bundled items.json under /cdn/a is served without the origin, so the
            // origin sees one request in all.
            String again = http(activity, request);
            assertTrue(again, again.startsWith("HTTP/1.0 200 OK\r\n") && again.contains("\r\nContent-Length: 11\r\n"));
            assertEquals("asset bytes", body(again));
            String bundled = http(activity, "GET /cdn/a/data/items.json HTTP/1.1\r\n\r\n");
            assertEquals("{\"items\": []}\n", body(bundled));
            assertEquals(1, origin.requests.size());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void cacheRefetchesATamperedFileAfterRestartAndStoresNoHtml() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Stays null until created so the finally block can skip it.
        ActivityController<MainActivity> second = null;
        try (StandInOrigin origin = new StandInOrigin(r -> new MockResponse().setBody("good bytes")
                .setHeader("Content-Type", r.getPath().contains(".html") ? "text/html" : "application/octet-stream"))) {
            String request = "GET /assets/tampered.bin HTTP/1.1\r\n\r\n";
            http(first.get(), request);
            File hashes = first.get().dataStore.hashesFile;
            first.pause().stop();
            // The hash index is written in the background; after stop the loop waits up to 200
            // times 50 ms for the file to name the tampered asset before destroying the first
            // activity.
            for (int i = 0; i < 200 && !(hashes.isFile() && Files.readString(hashes.toPath()).contains("tampered")); i++) Thread.sleep(50);
            first.destroy();
            File file = new File(first.get().dataStore.assetDir, "assets/tampered.bin");
            // Overwriting the file after its hash was saved makes the content disagree with the
            // stored hash.
            Files.writeString(file.toPath(), "evil bytes");

            // A new activity reads the saved index, detects the mismatch, refetches from the
            // origin (two requests in all) and rewrites the file with good bytes.
            second = Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals("good bytes", body(http(second.get(), request)));
            assertEquals(2, origin.requests.size());
            assertEquals("good bytes", Files.readString(file.toPath()));

            // A text/html answer is not cached: both requests reach the origin, making four in
            // all, and no file is written.
            http(second.get(), "GET /assets/page.html HTTP/1.1\r\n\r\n");
            http(second.get(), "GET /assets/page.html HTTP/1.1\r\n\r\n");
            assertEquals(4, origin.requests.size());
            assertFalse(new File(second.get().dataStore.assetDir, "assets/page.html").exists());
        } finally {
            if (!first.get().isDestroyed()) first.pause().stop().destroy();
            if (second != null) second.pause().stop().destroy();
        }
    }
}
