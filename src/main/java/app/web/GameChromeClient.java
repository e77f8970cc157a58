/*
 * Controls which browser features the game's WebView page may use. A new window is created as a
 * detached WebView whose client opens every navigation in an external activity. Geolocation and
 * permission requests are denied, and prompts are cancelled without UI. Alerts and confirms appear
 * as native dialogs only while the activity reports a loopback page; otherwise they are cancelled
 * at once. Each JsResult is resolved exactly once, by a button or by dialog cancellation, so page
 * scripts waiting on the dialog resume.
 */
package app.web;

import android.app.AlertDialog;
import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import online.welmemex.app.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class GameChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public GameChromeClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(resultMsg, "resultMsg");
        Object obj = resultMsg.obj;
        // Returning false without a transport tells the WebView that no window was created.
        WebView.WebViewTransport webViewTransport = obj instanceof WebView.WebViewTransport ? (WebView.WebViewTransport) obj : null;
        if (webViewTransport == null)
            return false;

        // The new view is never added to a layout. Its kind-0 client launches each URL externally,
        // so target=_blank links leave the app.
        WebView webView = new WebView(view.getContext());
        webView.setWebViewClient(new GameWebViewClient(this.activity, 0));
        webViewTransport.setWebView(webView);
        // Sending the message hands the transport back, so the WebView continues by loading into
        // the new view.
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        Intrinsics.checkNotNullParameter(origin, "origin");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Denied, and the false retain flag means the answer is not remembered for the origin.
        callback.invoke(origin, false, false);
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(result, "result");
        MainActivity activity = this.activity;
        // Off the loopback page the alert is cancelled with no UI. Returning true still marks it
        // handled, so the WebView shows nothing itself.
        if (!activity.isLoopbackPage()) {
            result.cancel();
            return true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        JsDialogClickListener jsDialogClickListener = new JsDialogClickListener(result, 0);
        builder.setPositiveButton("OK", jsDialogClickListener);
        // Dismissing with back or an outside tap cancels the result, so an unanswered dialog
        // cannot leave the script blocked.
        builder.setOnCancelListener(new JsDialogCancelListener(result, 0));
        builder.create().show();
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(result, "result");
        MainActivity activity = this.activity;
        if (!activity.isLoopbackPage()) {
            result.cancel();
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        // Cancel (kind 1) resolves the JS confirm as false, and OK (kind 2) resolves it as true.
        JsDialogClickListener jsDialogClickListener = new JsDialogClickListener(result, 1);
        builder.setNegativeButton("Cancel", jsDialogClickListener);
        JsDialogClickListener jsDialogClickListener2 = new JsDialogClickListener(result, 2);
        builder.setPositiveButton("OK", jsDialogClickListener2);
        builder.setOnCancelListener(new JsDialogCancelListener(result, 1));
        builder.create().show();
        return true;
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(defaultValue, "defaultValue");
        Intrinsics.checkNotNullParameter(result, "result");
        // Every prompt is cancelled without showing anything, so the page receives null.
        result.cancel();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
        // Every permission request, such as camera or microphone, is refused.
        request.deny();
    }
}
