/*
 * Cancels the stored JsResult when its dialog is dismissed without a button, so the waiting script
 * resumes. Both kinds do the same.
 */
package app.web;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** OnCancel listeners of the OK/Cancel JS dialogs, named by {@link #kind}. */
public final class JsDialogCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final JsResult result;

    public JsDialogCancelListener(JsResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 0:
                result.cancel();
                return;
            default:
                result.cancel();
                return;
        }
    }
}
