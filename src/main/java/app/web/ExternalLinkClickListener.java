/*
 * A dialog button handler that sends the stored URL to whichever activity handles ACTION_VIEW. It
 * behaves the same whichever button was pressed.
 */
package app.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import online.welmemex.app.MainActivity;

/** Opens {@link #url} in an external activity when clicked. */
public final class ExternalLinkClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String url;

    public ExternalLinkClickListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context context = this.activity;
        String url = this.url;
        int i = MainActivity.defaultFlags;
        try {
            // If no activity can handle the URL, startActivity throws ActivityNotFoundException.
            // The catch keeps that from crashing the dialog click.
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } catch (Exception e) {
        }
    }
}
