// Stand-in name for androidx.core.view.ViewCompat.requestApplyInsets.
package compat;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class FetchResult {
    private FetchResult() {}

    public static void requestInsets(View view) { ViewCompat.requestApplyInsets(view); }
}
