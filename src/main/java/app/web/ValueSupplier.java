/*
 * Zero-argument functions chosen by kind. Kind 0 decides whether bulk caching may run. Kind 1
 * opens the private preferences. Kind 2 finishes and removes the activity's task. Any other kind
 * reads and parses the bundled client manifest. For kinds 0 to 2 the source must be a
 * MainActivity; for any other kind it must be an UpdateManager.
 */
package app.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import helpers.WebVerifyUtils;
import online.welmemex.app.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Function0 bodies in {@link MainActivity} and {@link UpdateManager}, named by {@link #kind}. */
public final class ValueSupplier implements Function0 {
    public final int kind;
    public final Object source;

    public ValueSupplier(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // True while running on an unmetered network with more than 2 GiB free
                MainActivity activity = (MainActivity) source;
                // Stays false if the activity is not running, there is no connectivity service or
                // active network, or the check throws.
                boolean ok = false;
                if (activity.running.get()) {
                    Object connectivityService = activity.getSystemService("connectivity");
                    ConnectivityManager connectivity = (connectivityService instanceof ConnectivityManager) ? (ConnectivityManager) connectivityService : null;
                    if (connectivity != null) {
                        NetworkCapabilities caps = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
                        // Capability 11 is NET_CAPABILITY_NOT_METERED, so metered networks such as
                        // mobile data fail the check.
                        if (caps != null && caps.hasCapability(11)) {
                            try {
                                // 2048L makes the product a long: 2,147,483,648 bytes, which must
                                // be strictly exceeded.
                                if (activity.getFilesDir().getUsableSpace() > 2048L * 1024 * 1024)
                                    ok = true;
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                return ok;
            case 1:
                return ((MainActivity) source).getSharedPreferences("welmemex", Context.MODE_PRIVATE);
            case 2:
                ((MainActivity) source).finishAndRemoveTask();
                return Unit.INSTANCE;
            default:
                // If the updater's bundled-asset reader finds no manifest it returns null;
                // otherwise the bytes go to parseVerifiedPayload.
                byte[] manifestJson = (byte[]) ((UpdateManager) source).bundledAssets.invoke("client-manifest.json");
                return (manifestJson != null) ? WebVerifyUtils.parseVerifiedPayload(manifestJson) : null;
        }
    }
}
