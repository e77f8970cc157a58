/*
 * Drives MainActivity's page-message bridge under Robolectric: each test posts raw message strings
 * through nativeBridge, runs the main looper, and checks the visible effect. The messages cover
 * ready, session, download and close, in plain-text and JSON forms, plus malformed and unknown
 * ones that must change nothing. The download check counts live threads by name. That test
 * restores AssetStore.COUNTER and waits for downloadStarted to clear, so later tests start from
 * the same state.
 */
package online.welmemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import app.web.AssetStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

// Issue 7 (job J7): page messages through the bridge MainActivity registers.
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Each message is handled on the main looper, so idle() runs them all in posting order before
     * the caller asserts; without it the checks would still see the old state.
     */
    static void post(MainActivity activity, String... messages) {
        for (String message : messages) activity.nativeBridge.postMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts live threads named welmemex-bg-download; comparing the count before and after a
     * message shows whether it started a new download thread.
     */
    static long downloads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("welmemex-bg-download")).count();
    }

    @Test
    public void readyFromThePageHidesTheLoadingScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        try {
            // Both forms must work: the plain type, and a JSON object padded with spaces, which
            // the handler trims before parsing.
            for (String ready : new String[] {"ready", " {\"type\":\"ready\"} "}) {
                // Made visible again before each message, so the second form cannot pass on the
                // first one's result.
                activity.loadingScreen.setVisibility(View.VISIBLE);
                post(activity, ready);
                assertEquals(ready, View.GONE, activity.loadingScreen.getVisibility());
            }
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void sessionDecidesWhatTheNextStopRecords() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        try {
            // With inSession true, the stop that follows records returning to select, holds a wake
            // lock and leaves the web content running.
            post(activity, "{\"type\":\"session\",\"inSession\":true}");
            controller.pause().stop();
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            assertTrue(activity.getPrefs().getBoolean("welmemex.returnToSelect", false));
            assertTrue(lock.isHeld());
            assertFalse(activity.getWebPaused());

            // With inSession false while already stopped, the preference flips to false, the wake
            // lock is released and the WebView is paused at once, without another stop.
            post(activity, "{\"type\":\"session\",\"inSession\":false}");
            assertFalse(activity.getPrefs().getBoolean("welmemex.returnToSelect", true));
            assertFalse(lock.isHeld());
            assertTrue(activity.getWebPaused());
            assertTrue(shadowOf(activity.webView).wasOnPauseCalled());
        } finally {
            // Only destroy, since the controller is already paused and stopped.
            controller.destroy();
        }
    }

    @Test
    public void downloadStartsOnceAndNotWhenComplete() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        try {
            // Waits until a no-op task on the background executor has run before the thread count
            // is taken.
            activity.getBackgroundExecutor().submit(() -> {}).get();
            long before = downloads();
            // An existing fullFile marks the assets as complete, so a download message must start
            // nothing.
            activity.dataStore.fullFile.getParentFile().mkdirs();
            assertTrue(activity.dataStore.fullFile.createNewFile());
            post(activity, "download");
            assertFalse(activity.downloadStarted.get());
            assertEquals(before, downloads());

            assertTrue(activity.dataStore.fullFile.delete());
            // COUNTER is set here and put back to 0 in finally, so the change does not leak into
            // other tests.
            AssetStore.COUNTER.set(1);
            // Two download messages in a row, plain and JSON, must start exactly one thread.
            post(activity, "download", "{\"type\":\"download\"}");
            assertTrue(activity.downloadStarted.get());
            assertEquals(before + 1, downloads());
            // Polls up to 250 times at 20 ms, about 5 s, for the first progress event to show the
            // strip.
            for (int i = 0; i < 250 && activity.downloadView.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.VISIBLE, activity.downloadView.getVisibility());
        } finally {
            controller.pause().stop().destroy();
            AssetStore.COUNTER.set(0);
            // Waits up to 100 × 50 ms for the download to end, so its thread does not run on into
            // the next test.
            for (int i = 0; i < 100 && activity.downloadStarted.get(); i++) Thread.sleep(50);
        }
    }

    @Test
    public void closeFinishesAndOtherMessagesChangeNothing() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        try {
            activity.loadingScreen.setVisibility(View.VISIBLE);
            activity.returnToSelectOnStop = true;
            // None of these is a known type. Blank text trims to an empty type, and a JSON object
            // without type also gives an empty type. Unbalanced JSON fails to parse, so the whole
            // text stays the type; for example, {"type":"close" is not close.
            post(activity, "", "   ", "other", "{\"type\":\"other\"}", "{\"inSession\":false}", "{\"type\":\"session\"",
                    "{ready}", "{\"type\":\"close\"");
            assertEquals(View.VISIBLE, activity.loadingScreen.getVisibility());
            assertTrue(activity.returnToSelectOnStop);
            assertFalse(activity.downloadStarted.get());
            assertFalse(activity.isFinishing());

            // A plain close sets the closed flag and finishes the activity; the ready and session
            // messages after it are dropped, so the loading screen and the flag keep their values.
            post(activity, "close");
            assertTrue(activity.isFinishing());
            post(activity, "ready", "{\"type\":\"session\",\"inSession\":false}");
            assertEquals(View.VISIBLE, activity.loadingScreen.getVisibility());
            assertTrue(activity.returnToSelectOnStop);
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
