/*
 * Decides whether the device runs API level 35 or later. A preview build on level 34 also counts
 * if its codename sorts at or after VanillaIceCream.
 */
package app.platform;

import android.os.Build;
import android.os.ext.SdkExtensions;

import java.util.Locale;
import kotlin.jvm.internal.Intrinsics;

public abstract class SdkVersionKt {

    static {
        int i = Build.VERSION.SDK_INT;
        if (i >= 30) {
            SdkExtensions.getExtensionVersion(30);
        }
        if (i >= 30) {
            SdkExtensions.getExtensionVersion(31);
        }
        if (i >= 30) {
            SdkExtensions.getExtensionVersion(33);
        }
        if (i >= 30) {
            SdkExtensions.getExtensionVersion(1000000);
        }
    }

    public static final boolean isVanillaIceCreamOrLater() {
        int i = Build.VERSION.SDK_INT;
        // Below level 35, only a level-34 build whose codename is not "REL" can still qualify;
        // every other case returns false.
        if (i < 35) {
            if (i < 34 || "REL".equals(Build.VERSION.CODENAME)) {
                return false;
            }
            String str = Build.VERSION.CODENAME;
            Intrinsics.checkNotNullExpressionValue(str, "CODENAME");
            Locale locale = Locale.ROOT;
            String upperCase = str.toUpperCase(locale);
            Intrinsics.checkNotNullExpressionValue(upperCase, "this as java.lang.String).toUpperCase(Locale.ROOT)");
            String upperCase2 = "VanillaIceCream".toUpperCase(locale);
            Intrinsics.checkNotNullExpressionValue(upperCase2, "this as java.lang.String).toUpperCase(Locale.ROOT)");
            // Both strings are uppercased with Locale.ROOT, so the device locale's casing rules
            // cannot change the order. Example: "UpsideDownCake" becomes "UPSIDEDOWNCAKE", which
            // sorts before "VANILLAICECREAM", so the result is false.
            if (upperCase.compareTo(upperCase2) < 0) {
                return false;
            }
        }
        return true;
    }
}
