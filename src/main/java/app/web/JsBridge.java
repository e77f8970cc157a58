/*
 * Exposes postMessage to page JavaScript. Each raw message is wrapped, together with this bridge,
 * in a MainThreadTask and posted to a Handler bound to the main looper, so handling always happens
 * on the main thread.
 */
package app.web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class JsBridge {
    public boolean closed;
    public final Function0 callback;
    public final ActivityBridgeHandler messageHandler;
    public final Function0 activeCheck;
    public final Function0 reporter;
    public final Handler mainHandler;

    public JsBridge(Function0 callback, ActivityBridgeHandler messageHandler, Function0 activeCheck, Function0 reporter) {
        this.callback = callback;
        this.messageHandler = messageHandler;
        this.activeCheck = activeCheck;
        this.reporter = reporter;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /** Called from JavaScript; the message is handled on the main thread. */
    @JavascriptInterface
    public final void postMessage(String raw) {
        // A null message throws here, on the thread that called in from JavaScript, before
        // anything is posted.
        Intrinsics.checkNotNullParameter(raw, "raw");
        mainHandler.post(new MainThreadTask(this, 8, raw));
    }
}
