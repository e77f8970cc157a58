/*
 * Resolves the stored JsResult when a dialog button is clicked. Kind 1 cancels it, which makes a
 * JS confirm return false. Kind 0 and any other kind confirm it, which makes it return true.
 */
package app.web;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** Click listeners of the OK/Cancel JS dialogs (JsResult confirm/cancel), named by {@link #kind}. */
public final class JsDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final JsResult result;

    public JsDialogClickListener(JsResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                result.confirm();
                return;
            case 1:
                result.cancel();
                return;
            default:
                result.confirm();
                return;
        }
    }
}
