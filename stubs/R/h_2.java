// Stand-in name for kotlin.collections.ArraysKt.joinToString on a byte array, with no separator.
package R;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class h_2 {
    private h_2() {}

    @SuppressWarnings("unchecked")
    public static String X(byte[] bytes, Function1 transform) {
        return ArraysKt.joinToString(bytes, "", "", "", -1, "...", transform);
    }
}
