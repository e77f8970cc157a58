// Plain stand-in for the parameters of android.app.AlertDialog.Builder (AppCompat's AlertController.AlertParams in
// the shrunk build): f message, g/h positive button, i/j negative button, k cancel listener.
package f;

import android.content.DialogInterface;

public final class c {
    public CharSequence f;
    public CharSequence g;
    public DialogInterface.OnClickListener h;
    public CharSequence i;
    public DialogInterface.OnClickListener j;
    public DialogInterface.OnCancelListener k;
}
