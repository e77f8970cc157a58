package app.web;

import online.welmemex.app.MainActivity;
import android.app.AlertDialog;

/**
 * Main-thread bodies named by {@link #kind}: 7 tells that a client update needs a newer app
 * version, with a button to the store page when {@link #arg} (the store URL) is not empty.
 */
public final class UpdateNoticeTask implements Runnable {
    public final MainActivity activity;
    public final int kind;
    public final String arg;

    public UpdateNoticeTask(MainActivity activity, int kind, String arg) {
        this.activity = activity;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        // Kind 7 is the only one.
        MainActivity activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("A newer version of the app is needed for the latest game update.");
        // Without a store URL the dialog has no button and is only cancelled.
        if (arg.length() > 0) {
            builder.setPositiveButton("Update", new ExternalLinkClickListener(activity, arg));
        }
        builder.create().show();
    }
}
