// Plain stand-in for android.app.AlertDialog.Builder (AppCompat's builder in the shrunk build): b holds the parameters (f.c), a() hands them to a platform builder and returns create().
package f;

import android.app.AlertDialog;
import android.content.Context;

public final class g {
    public final Context context;
    public final c b = new c();

    public g(Context context) {
        this.context = context;
    }

    public final AlertDialog a() {
        return new AlertDialog.Builder(context).setMessage(b.f).setPositiveButton(b.g, b.h).setNegativeButton(b.i, b.j).setOnCancelListener(b.k).create();
    }
}
