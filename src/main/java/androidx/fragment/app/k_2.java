package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import online.welmemex.app.MainActivity;

/**
 * The activity's back callback: back sends the task to the background, so the WebView and the
 * local server are not destroyed.
 */
public final class k_2 extends OnBackPressedCallback {
    public final MainActivity activity;

    public k_2(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        activity.moveTaskToBack(true);
    }
}
