// Stand-in name for kotlin.collections.ArraysKt.joinToString on a byte array, with no separator.
package collections;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class ArrayOps {
    private ArrayOps() {}

    @SuppressWarnings("unchecked")
    public static String joinToString(byte[] bytes, Function1 transform) { return ArraysKt.joinToString(bytes, "", "", "", -1, "...", transform); }
}
