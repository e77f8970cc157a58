// Stand-in name for kotlin.text.StringsKt (its StringsKt__StringsKt part) as the shrunk build calls it.
package g0;

import kotlin.text.StringsKt;

public final class f_2 {
    private f_2() {}

    public static boolean a0(CharSequence text, CharSequence other) { return StringsKt.contains(text, other, false); }

    public static boolean Z(CharSequence text, char c) { return StringsKt.contains(text, c, false); }

    public static CharSequence t0(CharSequence text) { return StringsKt.trim(text); }

    public static String v0(String text, char... chars) { return StringsKt.trimEnd(text, chars); }

    public static String r0(String text, char delimiter) { return StringsKt.substringAfterLast(text, delimiter, text); }
}
