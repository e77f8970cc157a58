// Plain stand-in for AppCompat's SavedStateRegistry.SavedStateProvider (key "androidx:appcompat"): this shell uses no
// AppCompat delegate, so the saved bundle stays empty.
package state;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.savedstate.SavedStateRegistry;

public final class AssetSync implements SavedStateRegistry.SavedStateProvider {
    public final ComponentActivity activity;

    public AssetSync(ComponentActivity activity) {
        this.activity = activity;
    }

    @Override
    public Bundle saveState() {
        return new Bundle();
    }
}
