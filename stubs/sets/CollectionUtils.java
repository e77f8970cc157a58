// Stand-in name for kotlin.collections.SetsKt as AssetUrlMapper calls it: setOf is setOf(vararg).
package sets;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class CollectionUtils {
    private CollectionUtils() {}

    public static <T> Set<T> setOf(T[] elements) { return SetsKt.setOf(elements); }
}
