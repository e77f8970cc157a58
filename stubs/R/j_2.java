// Stand-in name for kotlin.collections.CollectionsKt as the shrunk build calls it: T is listOf(vararg).
package R;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class j_2 {
    private j_2() {}

    public static <T> List<T> T(T[] elements) { return CollectionsKt.listOf(elements); }
}
