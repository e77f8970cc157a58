// Stand-in name for kotlin.collections.CollectionsKt as AssetUrlMapper calls it: asList is listOf(vararg).
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListFactory {
    private ListFactory() {}

    public static <T> List<T> asList(T[] elements) { return CollectionsKt.listOf(elements); }
}
