// Stand-in name for kotlin stdlib top-level functions as the shrunk build calls them: J is TextStreamsKt.readText(reader),
// m is RangesKt.coerceAtMost(long, long).
package p0;

import java.io.Reader;

import kotlin.io.TextStreamsKt;
import kotlin.ranges.RangesKt;

public final class l_2 {
    private l_2() {}

    public static String J(Reader reader) { return TextStreamsKt.readText(reader); }

    public static long m(long value, long maximum) { return RangesKt.coerceAtMost(value, maximum); }
}
