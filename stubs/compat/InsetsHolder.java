// Plain stand-in for androidx.core.view.SoftwareKeyboardControllerCompat(View): it keeps the view, because the
// WindowInsetsControllerCompat constructors that take the keyboard controller are package-private; the public
// WindowInsetsControllerCompat(Window, View) builds that controller from the view itself.
package compat;

import android.view.View;

public final class InsetsHolder {
    public final View view;

    public InsetsHolder(View view) {
        this.view = view;
    }
}
