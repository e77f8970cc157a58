// Stand-in name for kotlin.text.StringsKt.toLongOrNull (its StringsKt__StringNumberConversionsKt part).
package text;

import kotlin.text.StringsKt;

public final class NumberParser {
    private NumberParser() {}

    public static Long toLongOrNull(String text) { return StringsKt.toLongOrNull(text); }
}
