// Stand-in name for kotlin.text.StringsKt (its StringsKt__StringsJVMKt part) as the code calls it.
package text;

import kotlin.text.StringsKt;

public final class TextUtils {
    private TextUtils() {}

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) { return StringsKt.startsWith(text, prefix, ignoreCase); }

    /**
     * Case is always matched exactly here; StringsKt.replace also accepts ignoreCase true.
     */
    public static String replaceChar(String text, char oldChar, char newChar) { return StringsKt.replace(text, oldChar, newChar, false); }

    public static boolean equalsIgnoreCase(String text, String other) { return StringsKt.equals(text, other, true); }

    public static String replaceText(String text, String oldValue, String newValue) { return StringsKt.replace(text, oldValue, newValue, false); }
}
