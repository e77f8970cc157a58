// Stand-in name for kotlin.text.StringsKt (its StringsKt__StringsJVMKt part) as the shrunk build calls it.
package g0;

import kotlin.text.StringsKt;

public final class n_2 {
    private n_2() {}

    public static boolean Y(String text, String prefix, boolean ignoreCase) { return StringsKt.startsWith(text, prefix, ignoreCase); }

    public static String W(String text, String oldValue, String newValue) { return StringsKt.replace(text, oldValue, newValue, false); }
}
