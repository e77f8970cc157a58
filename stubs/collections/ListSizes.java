// Stand-in name for kotlin.collections.CollectionsKt as the code calls it: sizeOrDefault is collectionSizeOrDefault(it, 10).
package collections;

import kotlin.collections.CollectionsKt;

public final class ListSizes {
    private ListSizes() {}

    public static int sizeOrDefault(Iterable<?> iterable) { return CollectionsKt.collectionSizeOrDefault(iterable, 10); }
}
