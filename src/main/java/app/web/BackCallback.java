package app.web;

import androidx.activity.OnBackPressedCallback;

import online.welmemex.app.MainActivity;

/**
 * The activity's back callback: back sends the task to the background, so the WebView and the
 * local server are not destroyed.
 */
public final class BackCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public BackCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        activity.moveTaskToBack(true);
    }
}
