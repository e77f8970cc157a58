/*
 * Checks how MainActivity's WebViewClient and WebChromeClient handle navigation, popups,
 * JavaScript dialogs and permission prompts. start() captures the activity's WebView and chrome
 * client; requests are built as dynamic proxies, and dialog outcomes are gathered through result()
 * and answers(). In the cases here, links to the local server's host and port stay in the WebView,
 * other http and https links open an ACTION_VIEW intent, and mailto, intent and javascript links
 * are consumed with no intent. Dialogs appear for the local page, and permission and geolocation
 * prompts are denied.
 */
package online.welmemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// Issue 8: navigation and page dialogs (job J8).
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private WebChromeClient chrome;
    /**
     * Every result handed to a chrome callback, in order; confirmed collects each result the
     * listener passed to the JsPromptResult constructor receives.
     */
    private final List<JsPromptResult> results = new ArrayList<>();
    private final List<JsResult> confirmed = new ArrayList<>();

    private static WebResourceRequest request(String url) {
        // Every proxy method returns the parsed Uri, so only getUrl gives a usable answer; other
        // WebResourceRequest calls would fail when their return type is not Uri.
        return (WebResourceRequest) Proxy.newProxyInstance(NavigationTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> Uri.parse(url));
    }

    private JsPromptResult result() {
        // The listener is told when the result completes; answers() checks cancellation first, so
        // a result that was both cancelled and listed counts as cancel.
        JsPromptResult result = new JsPromptResult(confirmed::add);
        results.add(result);
        return result;
    }

    private List<String> answers() {
        List<String> answers = new ArrayList<>();
        for (JsPromptResult r : results) {
            // Cancelled first, then completed as ok, otherwise open for a dialog still waiting;
            // the list is then cleared so each call reports only the results since the last call.
            answers.add(shadowOf(r).wasCancelled() ? "cancel" : confirmed.contains(r) ? "ok" : "open");
        }
        results.clear();
        return answers;
    }

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.webView;
        chrome = shadowOf(webView).getWebChromeClient();
    }

    @After
    public void end() {
        controller.pause().stop().destroy();
    }

    private String local() {
        return "http://localhost:" + activity.localHost.localPort;
    }

    private static void assertOpened(ShadowActivity shadow, String url) {
        // Takes the next started intent from the shadow's queue, so each call consumes exactly one
        // intent.
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    @Test
    public void externalLinksLeaveAndLocalPageShowsAlert() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false keeps the local page in the WebView; true means the client handled the link itself
        // by starting a browser intent.
        assertFalse(client.shouldOverrideUrlLoading(webView, request(local() + "/game.html")));
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.org/help")));
        assertOpened(shadowOf(activity), "https://example.org/help");

        // The alert shows a dialog with the message; pressing the positive button and idling the
        // looper completes the result as ok.
        chrome.onJsAlert(webView, local() + "/index.html", "Hi", result());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hi", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ok"), answers());
    }

    @Test
    public void linkRulesKeepOnlyTheLocalPort() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ShadowActivity shadow = shadowOf(activity);
        int port = activity.localHost.localPort;
        for (String url : new String[] {"HTTP://LOCALHOST:" + port + "/a", "http://127.0.0.1:" + port + "/b"}) {
            assertFalse(url, client.shouldOverrideUrlLoading(webView, request(url)));
        }
        assertNull(shadow.getNextStartedActivity());
        // Another port, no port, or the local port on a different host is external: each is
        // consumed and opened with ACTION_VIEW.
        for (String url : new String[] {"http://localhost:" + (port + 1) + "/a", "http://localhost/a",
                "https://example.org:" + port + "/"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, request(url)));
            assertOpened(shadow, url);
        }
        // Other schemes are consumed but start nothing, which the null check after the loop
        // confirms.
        for (String url : new String[] {"mailto:a@example.org", "intent://x#Intent;end", "javascript:void(0)"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, request(url)));
        }
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void popupsSendEveryNavigationOut() {
        // Without a WebViewTransport in the message's obj, the window request is refused.
        assertFalse(chrome.onCreateWindow(webView, false, true, Message.obtain()));

        WebView.WebViewTransport transport = webView.new WebViewTransport();
        List<Object> delivered = new ArrayList<>();
        Handler target = new Handler(Looper.getMainLooper(), m -> delivered.add(m.obj));
        // With a transport the client returns true and sends the message to its target; after
        // idling, the handler has received that same transport, now holding the popup WebView.
        assertTrue(chrome.onCreateWindow(webView, false, true, Message.obtain(target, 1, transport)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(transport), delivered);
        WebView popup = transport.getWebView();
        WebViewClient client = shadowOf(popup).getWebViewClient();
        // The popup's client sends everything out, even the local page, and opens each URL with
        // ACTION_VIEW, mailto included.
        for (String url : new String[] {local() + "/index.html", "https://example.org/", "mailto:a@example.org"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(popup, request(url)));
            assertOpened(shadowOf(activity), url);
        }
    }

    @Test
    public void dialogsOnlyOnTheLocalPage() {
        String page = local() + "/index.html";
        // 0 stands for cancelling the dialog instead of pressing a button: positive yields ok,
        // while negative and cancel both yield cancel.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0};
        for (int button : buttons) {
            assertTrue(chrome.onJsConfirm(webView, page, "Sure?", result()));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Sure?", shadowOf(dialog).getMessage().toString());
            if (button == 0) dialog.cancel(); else dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        chrome.onJsAlert(webView, page, "Note", result());
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Three confirms and one cancelled alert give ok, cancel, cancel, cancel.
        assertEquals(List.of("ok", "cancel", "cancel", "cancel"), answers());

        // Counts the dialogs shown so far; none of the calls that follow may add one.
        int shown = ShadowDialog.getShownDialogs().size();
        // With the WebView on an external page or on another port, alert and confirm still return
        // true but are cancelled at once without a dialog.
        for (String url : new String[] {"https://example.org/", "http://localhost:" + (activity.localHost.localPort + 1) + "/"}) {
            webView.loadUrl(url);
            assertTrue(chrome.onJsAlert(webView, url, "A", result()));
            assertTrue(chrome.onJsConfirm(webView, url, "C", result()));
        }
        webView.loadUrl("http://127.0.0.1:" + activity.localHost.localPort + "/index.html");
        assertTrue(chrome.onJsPrompt(webView, page, "Name?", "x", result()));
        assertEquals(List.of("cancel", "cancel", "cancel", "cancel", "cancel"), answers());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        chrome.onJsAlert(webView, page, "Here", result());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void permissionsAndGeolocationAreDenied() {
        List<String> calls = new ArrayList<>();
        // The video capture request is answered with deny and never grant; the geolocation
        // callback gets the origin with allow and retain both false.
        chrome.onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://example.org"); }
            @Override public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { calls.add("grant"); }
            @Override public void deny() { calls.add("deny"); }
        });
        chrome.onGeolocationPermissionsShowPrompt("https://example.org",
                (origin, allow, retain) -> calls.add(origin + " " + allow + " " + retain));
        assertEquals(List.of("deny", "https://example.org false false"), calls);
    }
}
