// Stand-in name for kotlin.collections.CollectionsKt (its CollectionsJVM part) as the shrunk build calls it: E is listOf(element).
package p0;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class d_2 {
    private d_2() {}

    public static <T> List<T> E(T element) { return CollectionsKt.listOf(element); }
}
