/*
 * Drives MainActivity through Robolectric's ActivityController and checks what each lifecycle step
 * does to the WebView, audio focus, the keep-screen-on flag, the wake lock, the local server and
 * the background executor. Each test gets a freshly set-up activity from start(), and end() tears
 * it down unless the test already destroyed it. The helpers hook, idle and keepsScreenOn turn
 * expected page scripts, main-looper time and window flags into plain values the assertions
 * compare. Timing checks advance the paused main looper with idleFor, so delays such as the
 * four-second pause are measured in looper time rather than wall time.
 */
package online.welmemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWebView;

// Issue 9: lifecycle, renderer loss and back (job J9).
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    /**
     * Script expected from onTrimMemory at low or critical levels; memoryTrimAndBack compares the
     * WebView's last evaluated JavaScript with it character for character.
     */
    private static final String WARNING = "window.dispatchEvent(new Event('welmemex-memory-warning'))";
    /**
     * Render-loss detail handed to onRenderProcessGone; didCrash returns true, so the client sees
     * a renderer crash rather than a kill by the system.
     */
    private static final RenderProcessGoneDetail GONE = new RenderProcessGoneDetail() {
        @Override public boolean didCrash() { return true; }
        @Override public int rendererPriorityAtExit() { return 0; }
    };
    /**
     * Rebuilt for every test; activity is the controller's instance and is read directly for
     * package-visible fields such as webView, localHost and rootLayout.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so every test begins with
        // the first resume hook already evaluated.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void end() {
        // Some tests destroy the activity themselves, so the pause, stop, destroy chain only runs
        // here while the activity is still alive.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }

    /**
     * Builds the guarded call the activity is expected to evaluate: name Pause with empty args
     * gives window.__welmemexAppPause && window.__welmemexAppPause(), which does nothing when the
     * page has not defined the hook.
     */
    private static String hook(String name, String args) {
        return "window.__welmemexApp" + name + " && window.__welmemexApp" + name + "(" + args + ")";
    }

    /**
     * The paused main looper only runs posted work when told; idleFor moves its clock forward by
     * millis and runs each task that becomes due, and idle(0) runs only work that is due now.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads FLAG_KEEP_SCREEN_ON from the window's layout params, which the activity sets while
     * resumed and clears on pause.
     */
    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void lifecycleRunsPageHooksAndDestroyClosesTheServer() throws Exception {
        ShadowWebView web = shadowOf(activity.webView);
        // The first resume from setup passes false, while the resume after restart passes true, so
        // the argument tells the page whether it is coming back.
        assertEquals(hook("Resume", "false"), web.getLastEvaluatedJavascript());
        controller.pause();
        assertEquals(hook("Pause", ""), web.getLastEvaluatedJavascript());
        controller.stop();
        assertEquals(hook("Background", ""), web.getLastEvaluatedJavascript());
        controller.restart().resume();
        assertEquals(hook("Resume", "true"), web.getLastEvaluatedJavascript());
        // The port is read before destroy because the checks afterwards need it to probe the
        // closed server.
        int port = activity.localHost.localPort;
        controller.pause().stop().destroy();
        // Destroy also shuts down the executor returned by getBackgroundExecutor.
        assertTrue(activity.getBackgroundExecutor().isShutdown());
        // A connect racing the close of the blocked accept may still land; the port must refuse soon after.
        boolean refused = false;
        // Up to 40 tries, 50 ms apart, about two seconds in all; a socket that still connects is
        // closed after the sleep and the loop retries until a connect throws.
        for (int i = 0; i < 40 && !refused; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                Thread.sleep(50);
            } catch (IOException e) {
                refused = true;
            }
        }
        assertTrue(refused);
    }

    @Test
    public void screenAndAudioFocusFollowTheLifecycle() {
        ShadowAudioManager audio = shadowOf(activity.getSystemService(AudioManager.class));
        AudioFocusRequest first = activity.getAudioFocusRequest();
        // Resume requests focus with the exact AudioFocusRequest object the activity exposes, and
        // that request asks for AUDIOFOCUS_GAIN.
        assertSame(first, audio.getLastAudioFocusRequest().audioFocusRequest);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, first.getFocusGain());
        assertTrue(keepsScreenOn());
        controller.pause();
        assertFalse(keepsScreenOn());
        // Pause clears the screen flag but keeps audio focus; focus is abandoned only at stop.
        assertNull(audio.getLastAbandonedAudioFocusRequest());
        controller.stop();
        assertSame(first, audio.getLastAbandonedAudioFocusRequest());
        controller.restart().resume();
        // After the restart the last focus request must be whatever getAudioFocusRequest now
        // returns, and a pause followed by destroy, with no stop, still abandons that same object.
        AudioFocusRequest second = activity.getAudioFocusRequest();
        assertSame(second, audio.getLastAudioFocusRequest().audioFocusRequest);
        assertTrue(keepsScreenOn());
        controller.pause().destroy();
        assertSame(second, audio.getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void stopInSessionTakesWakeLockAndPausesWebViewAfter4s() {
        // The page reports an active session through the bridge; idle(0) runs anything the bridge
        // posted to the main thread before the lifecycle moves on.
        activity.nativeBridge.postMessage("{\"type\":\"session\",\"inSession\":true}");
        idle(0);
        controller.pause().stop();
        // Stopping during a session stores welmemex.returnToSelect and takes a wake lock that is
        // not reference counted and is tagged welmemex:leave.
        assertTrue(activity.getPrefs().getBoolean("welmemex.returnToSelect", false));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("welmemex:leave", shadowOf(lock).getTag());
        assertFalse(shadowOf(lock).isReferenceCounted());
        ShadowWebView web = shadowOf(activity.webView);
        // At 3900 ms the lock is still held and the WebView untouched; the next 100 ms reaches
        // 4000 ms, where the WebView is paused, the lock released and getWebPaused turns true.
        idle(3900);
        assertTrue(lock.isHeld());
        assertFalse(web.wasOnPauseCalled());
        idle(100);
        assertFalse(lock.isHeld());
        assertTrue(web.wasOnPauseCalled());
        assertTrue(activity.getWebPaused());
        // Restart and resume undo the delayed pause: the WebView gets onResume and getWebPaused
        // drops back to false.
        controller.restart().resume();
        assertTrue(web.wasOnResumeCalled());
        assertFalse(activity.getWebPaused());
    }

    @Test
    public void earlyResumeCancelsThePauseAndRunsTask7After3s() throws Exception {
        // A pause followed straight away by resume must not start the download, even after 3000
        // ms.
        controller.pause().resume();
        idle(3000);
        assertFalse(activity.downloadStarted.get());
        controller.pause().stop();
        // Without a session the stop takes no wake lock and stores no return flag.
        assertNull(ShadowPowerManager.getLatestWakeLock());
        assertFalse(activity.getPrefs().contains("welmemex.returnToSelect"));
        // The activity stays stopped for only 2000 ms, under the four-second delay, so the WebView
        // is never paused; after resume, 2900 ms is not yet enough for downloadView to appear.
        idle(2000);
        controller.restart().resume();
        idle(2900);
        assertFalse(shadowOf(activity.webView).wasOnPauseCalled());
        assertFalse(activity.downloadStarted.get());
        assertEquals(View.GONE, activity.downloadView.getVisibility());
        // This reaches the 3000 ms mark; the loop then waits up to 100 times 30 ms of real time,
        // idling the looper each round to run whatever background work posted, until downloadView
        // becomes visible.
        idle(100);
        for (int i = 0; i < 100 && activity.downloadView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(30);
            idle(0);
        }
        assertEquals(View.VISIBLE, activity.downloadView.getVisibility());
    }

    @Test
    public void rendererLossRecreatesAtMostThreeTimesIn2s() {
        // URL each recreated WebView loads; it can be built once because localPort stays the same
        // across recreations.
        String index = "http://localhost:" + activity.localHost.localPort + "/index.html";
        int children = activity.rootLayout.getChildCount();
        // With the activity stopped, a crash still swaps a new WebView in at index 0 of rootLayout
        // with the child count unchanged, but the new view loads nothing until resume.
        controller.pause().stop();
        WebView old = activity.webView;
        // Returning true from onRenderProcessGone tells WebView the loss was handled, and the old
        // view must have been destroyed.
        assertTrue(shadowOf(old).getWebViewClient().onRenderProcessGone(old, GONE));
        assertTrue(shadowOf(old).wasDestroyCalled());
        assertSame(activity.webView, activity.rootLayout.getChildAt(0));
        assertEquals(children, activity.rootLayout.getChildCount());
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
        controller.restart().resume();
        assertEquals(index, shadowOf(activity.webView).getLastLoadedUrl());
        // Waiting 2100 ms moves past the two-second window, so the earlier recreation does not
        // count against the four crashes that follow.
        idle(2100);
        // Within one window the first three crashes each get a fresh WebView at index 0 loading
        // index.html; the fourth keeps the dead view as webView and only removes it from
        // rootLayout, leaving one child fewer.
        for (int crash = 1; crash <= 4; crash++) {
            old = activity.webView;
            assertTrue(shadowOf(old).getWebViewClient().onRenderProcessGone(old, GONE));
            if (crash == 4) break;
            assertNotSame(old, activity.webView);
            assertSame(activity.webView, activity.rootLayout.getChildAt(0));
            assertEquals(index, shadowOf(activity.webView).getLastLoadedUrl());
        }
        assertSame(old, activity.webView);
        assertEquals(children - 1, activity.rootLayout.getChildCount());
        assertEquals(-1, activity.rootLayout.indexOfChild(old));
    }

    @Test
    public void memoryTrimAndBack() throws Exception {
        ShadowWebView web = shadowOf(activity.webView);
        // Moderate and UI_HIDDEN levels send nothing to the page, so the last script is still the
        // resume hook from setup; RUNNING_LOW and RUNNING_CRITICAL dispatch the memory warning,
        // the latter even while paused.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(hook("Resume", "false"), web.getLastEvaluatedJavascript());
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(WARNING, web.getLastEvaluatedJavascript());
        controller.pause();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertEquals(WARNING, web.getLastEvaluatedJavascript());

        // Back moves the task to the back instead of finishing the activity, and the local server
        // still answers index.html with status 200 afterwards.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        URL url = new URL("http://localhost:" + activity.localHost.localPort + "/index.html");
        assertEquals(200, ((HttpURLConnection) url.openConnection()).getResponseCode());
    }
}
