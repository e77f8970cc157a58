package app.web;

import android.view.View;

/** Runnable bodies named by {@link #kind}: 6 hides a view (the download progress strip). */
public final class HideViewTask implements Runnable {
    public final int kind;
    public final Object target;

    public HideViewTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kind 6 is the only one.
        ((View) target).setVisibility(View.GONE);
    }
}
