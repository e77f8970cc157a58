// Stand-in name for kotlin.text.StringsKt (its StringsKt__StringsKt part) as the code calls it. removePrefix takes its
// arguments in the callers' order (prefix first) and hands them on in the real order.
package text;

import java.util.List;

import kotlin.text.StringsKt;

public final class StringUtils {
    private StringUtils() {}

    public static String substringBefore(String text, char delimiter) { return StringsKt.substringBefore(text, delimiter, text); }

    public static String removePrefix(CharSequence prefix, String text) { return StringsKt.removePrefix(text, prefix); }

    public static String trimChar(String text, char... chars) { return StringsKt.trim(text, chars); }

    public static CharSequence trim(CharSequence text) { return StringsKt.trim(text); }

    public static List<String> split(CharSequence text, char[] delimiters) { return StringsKt.split(text, delimiters, false, 0); }

    public static String substringAfterLast(String text, String delimiter) { return StringsKt.substringAfterLast(text, delimiter, text); }

    public static int indexOf(CharSequence text, char c, int startIndex, boolean ignoreCase, int mask) { return StringsKt.indexOf(text, c, startIndex, ignoreCase); }

    public static boolean containsText(CharSequence text, CharSequence other) { return StringsKt.contains(text, other, false); }

    public static boolean containsChar(CharSequence text, char c) { return StringsKt.contains(text, c, false); }

    public static String trimEndChar(String text, char... chars) { return StringsKt.trimEnd(text, chars); }
}
