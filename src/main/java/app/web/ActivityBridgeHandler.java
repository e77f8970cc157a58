/*
 * Adapts MainActivity methods to one-argument Kotlin functions, and the kind value picks the
 * behaviour. Kind 0 reads a packaged file by path. Kind 1 checks a relative path, looks it up
 * among the updater's cached files, and falls back to the packaged copy. Any other kind takes a
 * Boolean and sets whether the activity returns to selection on stop. Every branch casts the
 * receiver to MainActivity, so the activity passed to the constructor must be one.
 */
package app.web;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import online.welmemex.app.MainActivity;

/** Method-reference bridges in {@link MainActivity}, named by {@link #kind}. */
public final class ActivityBridgeHandler extends FunctionReferenceImpl implements Function1 {
    /**
     * 0 and 1 select the two path readers; any other value selects the Boolean setter.
     */
    public final int kind;

    public ActivityBridgeHandler(int arity, Object activity, Class owner, String name, String signature, int kind) {
        // The bound-receiver flags are always passed as 0, whatever the caller supplies.
        super(arity, activity, owner, name, signature, 0);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0: {
                String path = (String) arg;
                Intrinsics.checkNotNullParameter(path, "p0");
                MainActivity activity = (MainActivity) receiver;
                int i = MainActivity.defaultFlags;
                return activity.readPackaged(path);
            }
            case 1: {
                String path = (String) arg;
                Intrinsics.checkNotNullParameter(path, "p0");
                MainActivity activity2 = (MainActivity) receiver;
                int i2 = MainActivity.defaultFlags;
                activity2.getClass();
                byte[] bytes = null;
                // Reject parent references, backslashes, NULs and absolute paths
                if (!StringsKt.contains(path, "..", false) && !StringsKt.contains(path, '\\', false) && !StringsKt.contains(path, (char) 0, false) && !StringsKt.startsWith(path, "/", false)) {
                    // For example, "img/a.png" passes the check, while "../x", "/etc" or "a\b"
                    // skip all storage and return null.
                    UpdateManager updateManager = activity2.updater;
                    // The updater must already be initialised; otherwise this throws
                    // UninitializedPropertyAccessException naming "update".
                    if (updateManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("update");
                        throw null;
                    }
                    // The second half of the pair maps relative paths to downloaded Files. A null
                    // cache or a missing key goes straight to the packaged fallback.
                    Pair cache = updateManager.cache;
                    if (cache != null) {
                        File file = (File) ((HashMap) cache.getSecond()).get(path);
                        if (file != null) {
                            try {
                                bytes = FilesKt.readBytes(file);
                            } catch (Exception e) {
                                if (!(e instanceof IOException))
                                    throw e;
                            }
                        }
                    }
                    if (bytes == null)
                        bytes = activity2.readPackaged(path);
                }
                // Null for a rejected path, otherwise the cached bytes or whatever readPackaged
                // returned.
                return bytes;
            }
            default: {
                // The argument must be a Boolean, or the cast throws.
                boolean returnToSelect = ((Boolean) arg).booleanValue();
                MainActivity activity = (MainActivity) this.receiver;
                activity.returnToSelectOnStop = returnToSelect;
                // True only records the flag. False also persists the preference, releases the
                // wake lock and pauses the WebView if the activity is already stopped.
                if (!returnToSelect) {
                    activity.getPrefs().edit().putBoolean("welmemex.returnToSelect", false).commit();
                    activity.releaseWakeLock();
                    if (activity.stopped)
                        activity.pauseWebView();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
