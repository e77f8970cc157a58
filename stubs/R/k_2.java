// Stand-in name for kotlin.collections.CollectionsKt as the shrunk build calls it: V is collectionSizeOrDefault(it, 10).
package R;

import kotlin.collections.CollectionsKt;

public final class k_2 {
    private k_2() {}

    public static int V(Iterable<?> iterable) { return CollectionsKt.collectionSizeOrDefault(iterable, 10); }
}
