// Plain stand-in for AppCompat's OnContextAvailableListener (androidx.activity.contextaware): this shell uses no
// AppCompat delegate, so it only consumes the state saved under "androidx:appcompat" by state.AssetSync.
package base;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;

public final class ContextListener implements OnContextAvailableListener {
    public final ComponentActivity activity;

    public ContextListener(ComponentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContextAvailable(Context context) {
        activity.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat");
    }
}
