/*
 * Supplies two navigation policies, chosen by kind. Kind 0 is used for popup windows: it opens
 * every navigation externally and keeps the platform's handling of a renderer crash. Any other
 * kind keeps only links to the local server port inside the WebView and sends other http(s) URLs
 * to an external activity. Only kind 1 recovers from a renderer crash, by rebuilding the
 * activity's WebView in the same parent slot. Rebuilds are limited by a counter that resets after
 * two quiet seconds, and a reload happens only once the first load is done.
 */
package app.web;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.Locale;

import online.welmemex.app.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import androidx.core.view.ViewCompat;

public final class GameWebViewClient extends WebViewClient {
    /**
     * 0 for popup windows; 1 for the main view.
     */
    public final int kind;
    public final MainActivity activity;

    public GameWebViewClient(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;

    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        switch (this.kind) {
            case 1: {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(detail, "detail");
            // Recreate the WebView after a renderer crash, at most three times within two seconds
            long now = SystemClock.elapsedRealtime();
            MainActivity activity = this.activity;
            // The window starts at the first crash after two idle seconds. Example: crashes at 0,
            // 500, 900 and 1500 ms count 1 to 4, and the fourth gets no new WebView. A crash at
            // 2600 ms resets the count to 1.
            if (now - activity.lastEventTime > 2000L) {
                activity.lastEventTime = now;
                activity.retryCount = 0;
            }
            Log.w("Welmemex", "web content process gone (" + ++activity.retryCount + ")");
            boolean retry = activity.retryCount <= 3;
            // The old child index is recorded so the replacement lands in the same place. Without
            // a parent, nothing is removed or re-added.
            ViewGroup vg = activity.webView.getParent() instanceof ViewGroup
                    ? (ViewGroup) activity.webView.getParent() : null;
            int index = vg != null ? vg.indexOfChild(activity.webView) : 0;
            if (vg != null)
                vg.removeView(activity.webView);
            // The ready flag is cleared before destroy so other code stops treating the dead view
            // as usable.
            activity.webReady = false;
            try {
                activity.webView.destroy();
            } catch (Exception ignored) {
            }

            // Returning true in every case tells the system the crash was handled, so the app
            // process keeps running even when no rebuild happens.
            if (retry && activity.running.get()) {
                // The return-to-select preference is written true if either the field or the
                // stored value is already true; otherwise it is left untouched.
                if (activity.returnToSelectOnStop
                        || activity.getPrefs().getBoolean("welmemex.returnToSelect", false))
                    activity.getPrefs().edit().putBoolean("welmemex.returnToSelect", true).commit();
                WebView wv = activity.webView = activity.createWebView();
                if (vg != null)
                    vg.addView(wv, index, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The insets listener and an insets pass are applied so the new view gets the
                // current window insets.
                ViewCompat.setOnApplyWindowInsetsListener(wv, new StringMapper(9));
                ViewCompat.requestApplyInsets(wv);
                // If stopped, the reload is deferred through pendingLoad. Before the first load
                // has finished, nothing is loaded.
                if (activity.initialLoadDone && !activity.stopped)
                    activity.loadIndexPage();
                else if (activity.initialLoadDone)
                    activity.pendingLoad = true;
            }
            return true;
        }
        default:
            // Kind 0 keeps the platform's default crash handling.
            return super.onRenderProcessGone(view, detail);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest request) {
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                Uri url = request.getUrl();
                Intrinsics.checkNotNullParameter(v, "v");
                Intrinsics.checkNotNullParameter(request, "request");
                Intrinsics.checkNotNullExpressionValue(url, "getUrl(...)");
                int i = MainActivity.defaultFlags;
                activity.getClass();
                try {
                    // Every popup navigation goes to an external activity, and true keeps it out
                    // of this WebView.
                    activity.startActivity(new Intent("android.intent.action.VIEW", url));
                } catch (Exception ignored) {
                }
                return true;
            default:
                Intrinsics.checkNotNullParameter(v, "view");
                Intrinsics.checkNotNullParameter(request, "request");
                // Only the local host's own port stays in the WebView; other http(s) links open externally
                Uri requestUrl = request.getUrl();
                String scheme = requestUrl.getScheme();
                // A null or non-http(s) scheme falls through to true, so the link is blocked
                // without launching anything.
                if (scheme != null) {
                    Locale rootLocale = Locale.ROOT;
                    String lowerCase = scheme.toLowerCase(rootLocale);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    if (Intrinsics.areEqual(lowerCase, "http") || Intrinsics.areEqual(lowerCase, "https")) {
                        String host = requestUrl.getHost();
                        if (host != null) {
                            host = host.toLowerCase(rootLocale);
                            Intrinsics.checkNotNullExpressionValue(host, "toLowerCase(...)");
                        }
                        int port = requestUrl.getPort();
                        if (port == -1)
                            port = 80;
                        if ((Intrinsics.areEqual(host, "localhost") || Intrinsics.areEqual(host, "127.0.0.1"))
                                && port == activity.localHost.localPort)
                            return false;
                        int i2 = MainActivity.defaultFlags;
                        activity.getClass();
                        try {
                            activity.startActivity(new Intent("android.intent.action.VIEW", requestUrl));
                        } catch (Exception ignored2) {
                        }
                    }
                }
                return true;
        }
    }
}
