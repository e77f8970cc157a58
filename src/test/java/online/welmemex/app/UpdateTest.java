/*
 * Tests the client update flow of `MainActivity`'s `UpdateManager` against a loopback
 * MockWebServer whose URL is passed as the `updateOrigin` extra. It covers the timed check,
 * refusal of bad manifests, manifest parsing limits, per-file fetch with reuse and checks, startup
 * dropping and pruning of builds, and the newer-app dialog. Each test gets a fresh server from
 * `@Before` and launches the activity with `start()`. Each test that launches the activity
 * destroys it in `finally`. Manifests are assembled as JSON text by small helpers.
 */
package online.welmemex.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import app.web.ActivityTask;
import app.web.ResponseInfo;
import app.web.UpdateManager;
import helpers.WebVerifyUtils;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;
import kotlin.Pair;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import update.BuildManifest;

// Issue 6 (J6): client update check, staging, load at the next start, and the newer-app notice.
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * 20 lowercase hex characters; `parseManifestRules` shows an uppercase or 19-character build
     * is refused.
     */
    private static final String ID = "0123456789abcdef0123";
    /**
     * JSON members shared by `parse` and `envelope`: format 1 and the build `ID`.
     */
    private static final String OK = "\"format\":1,\"build\":\"" + ID + "\"";
    /**
     * 64 lowercase hex characters, the shape of a SHA-256 hex digest; parsing checks only the
     * shape.
     */
    private static final String H = "a".repeat(64);
    /**
     * 48 << 20 = 50,331,648 bytes (48 MiB), the largest single file size the parse tests accept.
     */
    private static final long MIB48 = 48L << 20;
    private final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private ActivityController<MainActivity> start() {
        // Sets the debuggable flag on the shared application info before setup, so `onCreate`
        // already runs with it set.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("updateOrigin", server.url("/").toString());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static String f(String path, long size, String sha) {
        // Values are inserted without escaping, so callers pass only plain paths and hashes.
        return "{\"path\":\"" + path + "\",\"size\":" + size + ",\"sha256\":\"" + sha + "\"}";
    }

    private static BuildManifest parse(String head, String... files) throws Exception {
        // With no file arguments this yields `"files":[]`, which the parser refuses.
        return WebVerifyUtils.parseManifest(("{" + head + ",\"files\":[" + String.join(",", files) + "]}").getBytes(UTF_8));
    }

    private static String envelope(String sig) {
        String payload = "{" + OK + ",\"files\":[" + f("index.html", 1, H) + "]}";
        // The payload is base64-encoded inside the envelope; `sig` is spliced in as an extra
        // member, and "" leaves the envelope unsigned.
        return "{\"v\":1,\"payload\":\"" + Base64.getEncoder().encodeToString(payload.getBytes(UTF_8)) + "\"" + sig + "}";
    }

    private static String sha(byte[] b) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(b));
    }

    private static boolean logged(String text) {
        // `ShadowLog` keeps every message logged in the test, so this scans all of them.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void timerChecksTheOriginAndRefusesAnUnsignedManifest() throws Exception {
        server.enqueue(new MockResponse().setBody(envelope("")));
        // Taken before `start()`, so the timer delay is measured from just before the activity is
        // created.
        long created = SystemClock.uptimeMillis();
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        try {
            // Idles until 1 ms short of 45 s after `created`; if startup took 5 ms, this idles
            // 44,994 ms and the check must not have begun.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 44_999 - SystemClock.uptimeMillis()));
            assertFalse(activity.getUpdateStarted().get());
            // The one remaining millisecond reaches 45 s, which fires the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            // Waits up to 10 s because the request is made off the main thread.
            assertEquals("/client-update/manifest.json", server.takeRequest(10, TimeUnit.SECONDS).getPath());
            // Polls up to 100 × 100 ms, because the refusal is logged on another thread.
            for (int i = 0; i < 100 && !logged("manifest refused (signature or format)"); i++) Thread.sleep(100);
            assertTrue(logged("manifest refused (signature or format)"));
            // Runs anything posted to the main thread; no dialog may appear after a refused
            // manifest.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(0, activity.updater.buildsDir.list().length);
            assertFalse(activity.updater.stateFile.exists());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void checkRefusesMissingFailedOversizedAndTamperedManifests() throws Exception {
        ActivityController<MainActivity> controller = start();
        UpdateManager updater = controller.get().updater;
        try {
            server.enqueue(new MockResponse().setResponseCode(404));
            // `checkForUpdate` returns a status text; 404 is read as nothing published, while
            // other failures report the code.
            assertEquals("no update published", updater.checkForUpdate());
            server.enqueue(new MockResponse().setResponseCode(503));
            assertEquals("manifest HTTP 503", updater.checkForUpdate());
            // 1 MiB + 1 = 1,048,577 bytes, one byte over the size that is refused.
            byte[] big = new byte[(1 << 20) + 1];
            server.enqueue(new MockResponse().setBody(new Buffer().write(big)));
            assertEquals("manifest too large", updater.checkForUpdate());
            // Chunked with 64 KiB chunks and no Content-Length, so the refusal must come from
            // counting bytes read.
            server.enqueue(new MockResponse().setChunkedBody(new Buffer().write(big), 1 << 16));
            assertEquals("manifest too large", updater.checkForUpdate());
            // A present but non-verifying signature is refused with the same text as a missing
            // one.
            server.enqueue(new MockResponse().setBody(envelope(",\"sig\":\"MAYCAQECAQE=\"")));
            assertEquals("manifest refused (signature or format)", updater.checkForUpdate());
            // None of the refused checks may stage a build or write state.
            assertEquals(0, updater.buildsDir.list().length);
            assertFalse(updater.stateFile.exists());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void parseManifestRules() throws Exception {
        // `minShell.android` becomes `minAppVersion`, `storeUrl.android` becomes `notice`, and
        // each file's path and sha256 become `url` and `etag`.
        BuildManifest m = parse(OK + ",\"minShell\":{\"android\":7},\"storeUrl\":{\"android\":\"https://s.example/a\"}",
                f("index.html", 0, H), f("a/b/c/d.js", MIB48, H));
        assertEquals(ID, m.buildId);
        assertEquals(7, m.minAppVersion);
        assertEquals("https://s.example/a", m.notice);
        assertEquals(MIB48, m.files.get(1).size);
        assertEquals("a/b/c/d.js", m.files.get(1).url);
        assertEquals(H, m.files.get(1).etag);
        // An http store URL gives an empty notice, and a missing `minShell` gives 0. Two 48 MiB
        // files (96 MiB in total) are accepted.
        m = parse(OK + ",\"storeUrl\":{\"android\":\"http://s.example/a\"}", f("index.html", MIB48, H), f("b", MIB48, H));
        assertEquals(0, m.minAppVersion);
        assertEquals("", m.notice);
        // `index.html` plus f1 to f399 makes 400 files, which is accepted; the next entry makes
        // 401 and is refused.
        List<String> many = new ArrayList<>(List.of(f("index.html", 0, H)));
        for (int i = 1; i < 400; i++) many.add(f("f" + i, 0, H));
        assertNotNull(parse(OK, many.toArray(new String[0])));
        many.add(f("f400", 0, H));
        assertNull(parse(OK, many.toArray(new String[0])));
        String index = f("index.html", 1, H);
        // Only format 1 is accepted.
        assertNull(parse("\"format\":2,\"build\":\"" + ID + "\"", index));
        assertNull(parse("\"format\":1,\"build\":\"" + ID.toUpperCase() + "\"", index));
        assertNull(parse("\"format\":1,\"build\":\"" + ID.substring(1) + "\"", index));
        assertNull(parse(OK));
        // Refused paths: five segments, a `..` segment, an empty segment, a leading dot and a
        // leading slash; four segments such as `a/b/c/d.js` pass.
        for (String path : new String[] {"a/b/c/d/e", "a/../b", "a//b", ".env", "/x"}) assertNull(path, parse(OK, index, f(path, 1, H)));
        // A repeated path is refused.
        assertNull(parse(OK, index, index));
        assertNull(parse(OK, f("index.html", 1, H.substring(1))));
        assertNull(parse(OK, f("index.html", 1, H.toUpperCase())));
        // 50,331,649 bytes is one past the per-file cap; negative sizes are refused too.
        assertNull(parse(OK, f("index.html", MIB48 + 1, H)));
        assertNull(parse(OK, f("index.html", -1, H)));
        // The total of 96 MiB + 1 byte is refused, though each file is within the per-file cap.
        assertNull(parse(OK, f("index.html", MIB48, H), f("b", MIB48, H), f("c", 1, H)));
        // A manifest without `index.html` is refused.
        assertNull(parse(OK, f("main.js", 1, H)));
    }

    @Test
    public void fetchPartReusesOrDownloadsAndChecksEachFile() throws Exception {
        ActivityController<MainActivity> controller = start();
        UpdateManager updater = controller.get().updater;
        try {
            byte[] body = "<p>new</p>".getBytes(UTF_8);
            // Constructor order is size, url, etag, matching the fields `parse` fills.
            ResponseInfo info = new ResponseInfo(body.length, "d/index.html", sha(body));
            BuildManifest m = new BuildManifest(ID, 0, "", List.of(info));
            // Downloads land in the build's `.part` directory, under the file's own path.
            File dest = new File(updater.buildsDir, ID + ".part/d/index.html");
            File staged = new File(updater.updateRoot, "staged.html");
            Files.write(staged.toPath(), body);
            HashMap<String, File> files = new HashMap<>();
            files.put("d/index.html", staged);
            // Holds a previous build's id with its path-to-file map; the first fetch copies the
            // cached file because its bytes match the hash, so no request is made.
            updater.cache = new Pair<>("ffffffffffffffffffff", files);
            updater.fetchPart(m, info, dest);
            assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
            assertEquals(0, server.getRequestCount());

            // Once the cached copy no longer matches the hash, `fetchPart` downloads from
            // `/client-update/b/<build>/<path>`.
            Files.write(staged.toPath(), "<p>old</p>".getBytes(UTF_8));
            assertTrue(dest.delete());
            server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
            updater.fetchPart(m, info, dest);
            assertEquals("/client-update/b/" + ID + "/d/index.html", server.takeRequest().getPath());
            assertArrayEquals(body, Files.readAllBytes(dest.toPath()));

            // One extra byte gives "too long"; one byte short, or the same length with other
            // bytes, gives "hash mismatch".
            String[][] cases = {{"<p>new</p>!", "too long"}, {"<p>new</p", "hash mismatch"}, {"<p>NEW</p>", "hash mismatch"}};
            for (String[] c : cases) {
                // A failed case leaves no file, so a missing `dest` is accepted here.
                assertTrue(dest.delete() || !dest.exists());
                // Three replies per case, because a failing download is attempted three times
                // before `fetchPart` throws.
                for (int i = 0; i < 3; i++) server.enqueue(new MockResponse().setBody(c[0]));
                Exception e = assertThrows(Exception.class, () -> updater.fetchPart(m, info, dest));
                assertEquals(c[1] + ": d/index.html", e.getMessage());
                assertFalse(dest.exists());
            }
            // One good download plus 3 cases × 3 attempts = 10 requests.
            assertEquals(10, server.getRequestCount());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void startDropsUnverifiedOrUnsettledBuildsAndPrunesTheRest() throws Exception {
        // The same directory `UpdateManager` uses, seeded before the activity starts so that
        // startup sees it.
        File builds = new File(RuntimeEnvironment.getApplication().getNoBackupFilesDir(), "ClientUpdate/builds");
        assertTrue(new File(builds, ID).mkdirs() && new File(builds, "eeeeeeeeeeeeeeeeeeee.part").mkdirs());
        // The active build holds an unsigned manifest, so startup has to drop it.
        Files.write(new File(builds, ID + "/.client-manifest.json").toPath(), envelope("").getBytes(UTF_8));
        JSONArray bad = new JSONArray();
        // `bad` is seeded with 20 entries, old0 to old19.
        for (int i = 0; i < 20; i++) bad.put("old" + i);
        JSONObject state = new JSONObject().put("active", ID).put("confirmed", false).put("tries", 0).put("bad", bad);
        Files.write(new File(builds.getParentFile(), "state.json").toPath(), state.toString().getBytes(UTF_8));
        ActivityController<MainActivity> controller = start();
        UpdateManager updater = controller.get().updater;
        try {
            assertNull(updater.cache);
            // Startup drops the build and leaves no cache loaded.
            assertTrue(logged("dropping client build " + ID + ": manifest missing, unsigned or for a newer app"));
            state = updater.readState();
            assertFalse(state.has("active"));
            // The list stays at 20: old0 falls off the front and `ID` is appended at index 19.
            assertEquals(20, state.getJSONArray("bad").length());
            assertEquals("old1", state.getJSONArray("bad").get(0));
            assertEquals(ID, state.getJSONArray("bad").get(19));
            // Both the dropped build and the stray `.part` directory are gone.
            assertEquals(0, builds.list().length);

            String other = "ffffffffffffffffffff";
            assertTrue(new File(builds, other).mkdirs() && new File(builds, "keep").mkdirs() && new File(builds, "x.part").mkdirs());
            // The build is unconfirmed after 3 tries, which `loadReadyBuild` treats as never
            // settling.
            updater.writeState(state.put("active", other).put("confirmed", false).put("tries", 3));
            updater.pruneBuilds("keep");
            // Pruning keeps the named build and the active one, and removes the `.part` directory.
            assertEquals(List.of("ffffffffffffffffffff", "keep"), List.of(builds.list()).stream().sorted().toList());
            assertNull(updater.loadReadyBuild());
            assertTrue(logged("dropping client build " + other + ": never reached ready in 3 starts"));
            // The second drop also lands at index 19, so the list stays capped.
            assertEquals(other, updater.readState().getJSONArray("bad").get(19));
            assertFalse(new File(builds, other).exists());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void noticeOfANewerAppShowsADialogWhoseButtonOpensTheStore() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        try {
            server.enqueue(new MockResponse().setResponseCode(404));
            activity.updater.pendingNotice = "https://store.example/app";
            // Run directly, so the dialog appears only after the main looper idles.
            new ActivityTask(activity, 0).run();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // The dialog can be dismissed without choosing the store.
            assertTrue(shadowOf(dialog).isCancelable());
            assertEquals("A newer version of the app is needed for the latest game update.", shadowOf(dialog).getMessage().toString());
            // The positive button opens the notice URL with `ACTION_VIEW`.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse("https://store.example/app"), view.getData());

            server.enqueue(new MockResponse().setResponseCode(404));
            // An empty notice still shows a dialog, but with no store button.
            activity.updater.pendingNotice = "";
            new ActivityTask(activity, 0).run();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();
            assertNotSame(dialog, plain);
            assertEquals(View.GONE, plain.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
