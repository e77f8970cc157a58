// Stand-in name for androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener.
package A;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

public final class H_2 {
    private H_2() {}

    public static void h(View view, OnApplyWindowInsetsListener listener) { ViewCompat.setOnApplyWindowInsetsListener(view, listener); }
}
