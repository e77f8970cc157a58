// Stand-in name for kotlin.collections.CollectionsKt as the shrunk build calls it: W is addAll(collection, iterable).
package R;

import java.util.Collection;

import kotlin.collections.CollectionsKt;

public final class o_2 {
    private o_2() {}

    public static <T> boolean W(Collection<? super T> collection, Iterable<? extends T> elements) { return CollectionsKt.addAll(collection, elements); }
}
