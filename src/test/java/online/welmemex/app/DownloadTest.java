/*
 * Tests the background asset download end to end against a StandInOrigin that records requests and
 * answers them with a swappable lambda. Helpers build deterministic bodies, a full 200 answer with
 * an ETag, and a 206 whose range starts at 0. start() waits for versionFile and then sets whether
 * the network is metered. The tests cover the delayed automatic download and its progress strip,
 * resuming a cut transfer with Range and If-Range, refetching when a range is refused, treating
 * 404 and 410 as done, and stopping before any request on a metered network.
 */
package online.welmemex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import app.web.AssetStore;
import app.web.DownloadProgressView;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import okio.ByteString;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import kotlin.jvm.functions.Function1;

// Issue 5: the background asset download (J5) and its progress strip.
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * 8 KiB body used by the resume tests; its length 8192 appears in every Content-Range they
     * send.
     */
    static final byte[] FULL = bytes(8192);

    static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // Byte i is i*31 mod 251; for example, byte 10 is 59. A body shifted by any offset from 1
        // to 250 therefore no longer matches.
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 31 % 251);
        return data;
    }

    /**
     * Every full answer carries the ETag "v1", which a resumed request must send back as If-Range.
     */
    static MockResponse whole(byte[] data) {
        return new MockResponse().setHeader("Content-Type", "application/octet-stream").setHeader("ETag", "\"v1\"")
                .setBody(new Buffer().write(data));
    }

    /**
     * Keeps only the digits of the Range header, so "bytes=3000-" gives 3000; it assumes the
     * header is present and the range is open-ended.
     */
    static int from(RecordedRequest request) {
        return Integer.parseInt(request.getHeader("Range").replaceAll("\\D", ""));
    }

    /**
     * A 206 that starts at byte 0 instead of the requested offset. For "bytes=3000-" the caller
     * passes 5192 and gets Content-Range bytes 0-5191/8192, which the downloader must reject.
     */
    static MockResponse refused(int length) {
        return whole(Arrays.copyOf(FULL, length)).setResponseCode(206).setHeader("Content-Range", "bytes 0-" + (length - 1) + "/8192");
    }

    static MainActivity start(ActivityController<MainActivity> controller, boolean unmetered) throws Exception {
        MainActivity activity = controller.get();
        // Waits up to 200 × 25 ms for versionFile, so start-up has written it before the test goes
        // on.
        for (int i = 0; i < 200 && !activity.dataStore.versionFile.isFile(); i++) Thread.sleep(25);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Without NOT_METERED the active network counts as metered.
        if (unmetered) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), caps);
        return activity;
    }

    static void awaitSync(MainActivity activity) throws Exception {
        // Waits up to 600 × 50 ms, about 30 s, for downloadStarted to clear; the idle then
        // delivers the progress events posted to the main looper.
        for (int i = 0; i < 600 && activity.downloadStarted.get(); i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadFetchesListedAssetsTenSecondsAfterStart() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Every answer blocks on this latch for up to 10 s, which keeps the first requests in
        // flight while the partial progress is checked.
        CountDownLatch held = new CountDownLatch(1);
        try (StandInOrigin origin = new StandInOrigin(r -> {
            try {
                held.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            String path = r.getPath();
            // Sizes by path: logo 2048 bytes, click 16384 bytes, everything else 1024 bytes.
            return whole(bytes(path.contains("logo") ? 2048 : path.contains("click") ? 16384 : 1024));
        })) {
            MainActivity activity = start(controller, true);
            // Advances the main looper clock by 10 s, which is when the automatic download is due
            // to start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            for (int i = 0; i < 200 && origin.requests.size() < 4; i++) Thread.sleep(25);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // 2% comes from (int)(ratio * 100) in DownloadProgressSink, which truncates.
            assertEquals(AssetStore.CATEGORY_NAMES.get(0) + " 2%", activity.downloadView.label);
            // Reduces each path to its file name without directory or extension; the first four
            // requests are these four assets, and click has not yet been requested.
            assertEquals(Set.of("frame", "field", "hero", "logo"), origin.requests.stream()
                    .map(r -> r.getPath().replaceAll(".*/|\\..*", "")).collect(Collectors.toSet()));
            held.countDown();
            awaitSync(activity);
            AssetStore store = activity.dataStore;
            assertTrue(store.fullFile.isFile());
            Set<String> fetched = origin.requests.stream().map(r -> r.getHeader(":authority") + r.getPath()).collect(Collectors.toSet());
            // Five requests in all; the click sound's authority and path are checked exactly as
            // the origin recorded them.
            assertEquals(5, origin.requests.size());
            assertTrue(fetched.contains("static-assets.example/game-assets/new_assets/table//cdn/a/sound/click.ogg?"));
            // hashesFile maps each asset path to the SHA-256 hex of its body.
            JSONObject hashes = new JSONObject(Files.readString(store.hashesFile.toPath()));
            assertEquals(ByteString.of(bytes(2048)).sha256().hex(), hashes.getString("/cdn/a/img/logo.png"));
            assertArrayEquals(bytes(16384), Files.readAllBytes(new File(store.assetDir, "cdn/a/sound/click.ogg").toPath()));

            DownloadProgressView strip = activity.downloadView;
            assertEquals(View.VISIBLE, strip.getVisibility());
            // After the final event the label reads 100% and the progress is exactly 1.
            assertEquals("\u5176\u4ed6\u8d44\u6e90 100%", strip.label);
            assertEquals(1f, strip.progress, 0f);
            // The last event schedules the hide 2 s later, so idling 2 s hides the strip.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(View.GONE, strip.getVisibility());

            // With fullFile present, another download message starts nothing and sends no request.
            activity.nativeBridge.postMessage("download");
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.downloadStarted.get());
            assertEquals(5, origin.requests.size());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void downloadResumesACutTransferAndCountsMissingAsDone() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try (StandInOrigin origin = new StandInOrigin(null)) {
            AssetStore store = start(controller, true).dataStore;
            AtomicLong counted = new AtomicLong();
            // Sums the byte counts reported as Long values.
            Function1 progress = v -> counted.addAndGet((Long) v);
            // With partial true the server honours the Range with a 206; with partial false it
            // ignores the Range and sends the whole body again with a 200.
            for (boolean partial : new boolean[] {true, false}) {
                origin.requests.clear();
                counted.set(0);
                origin.answer = r -> {
                    // The first request is cut off during the body, which leaves a partial file to
                    // resume.
                    if (origin.requests.size() == 1) return whole(FULL).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                    if (!partial) return whole(FULL);
                    int from = from(r);
                    return whole(Arrays.copyOfRange(FULL, from, FULL.length)).setResponseCode(206)
                            .setHeader("Content-Range", "bytes " + from + "-8191/8192");
                };
                String path = "/cdn/a/" + partial + ".bin";
                assertTrue(store.download(path, progress));
                RecordedRequest resumed = origin.requests.get(1);
                // The resumed request asks for an open range from a non-zero offset and sends the
                // ETag as If-Range.
                assertTrue(resumed.getHeader("Range"), resumed.getHeader("Range").matches("bytes=[1-9][0-9]*-"));
                assertEquals("\"v1\"", resumed.getHeader("If-Range"));
                assertArrayEquals(FULL, Files.readAllBytes(new File(store.assetDir, path).toPath()));
                // The total is 8192 in both cases, so no byte is counted twice, whether the
                // download resumes or starts over.
                assertEquals(8192, counted.get());
            }
            // Both completed downloads leave no partial files behind.
            assertEquals(0, store.partialCache.dir.list().length);

            // 404 and 410 count as done: download returns true after a single request and writes
            // no file.
            for (int status : new int[] {404, 410}) {
                origin.requests.clear();
                origin.answer = r -> new MockResponse().setResponseCode(status);
                assertTrue(store.download("/cdn/a/gone.bin", progress));
                assertEquals(1, origin.requests.size());
            }
            assertFalse(new File(store.assetDir, "cdn/a/gone.bin").exists());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void downloadRefusesARangeThatDoesNotStartAtThePart() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try (StandInOrigin origin = new StandInOrigin(null)) {
            AssetStore store = start(controller, true).dataStore;
            // Request 1 is cut off. Request 2 carries a Range and gets a 206 starting at 0.
            // Request 3 has no Range and gets the full body.
            origin.answer = r -> origin.requests.size() == 1 ? whole(FULL).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
                    : r.getHeader("Range") == null ? whole(FULL) : refused(8192 - from(r));
            assertTrue(store.download("/cdn/a/range.bin", v -> null));
            // Exactly three requests: the refused range is dropped and the file is refetched from
            // scratch, not spliced.
            assertEquals(3, origin.requests.size());
            assertTrue(origin.requests.get(1).getHeader("Range") != null);
            assertNull(origin.requests.get(2).getHeader("Range"));
            assertArrayEquals(FULL, Files.readAllBytes(new File(store.assetDir, "cdn/a/range.bin").toPath()));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void downloadStopsAtOnceOnAMeteredNetwork() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try (StandInOrigin origin = new StandInOrigin(r -> whole(FULL))) {
            MainActivity activity = start(controller, false);
            activity.nativeBridge.postMessage("download");
            shadowOf(Looper.getMainLooper()).idle();
            awaitSync(activity);
            assertFalse(activity.dataStore.fullFile.exists());
            // A metered network stops the download before it sends any request, yet progress is
            // still reported.
            assertEquals(0, origin.requests.size());
            DownloadProgressView strip = activity.downloadView;
            assertEquals(View.VISIBLE, strip.getVisibility());
            assertEquals(AssetStore.CATEGORY_NAMES.get(0) + " 2%", strip.label);
            // 512/22016 is about 0.0233, which the sink shows as 2%.
            assertEquals(512f / 22016f, strip.progress, 1e-6f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(View.GONE, strip.getVisibility());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
