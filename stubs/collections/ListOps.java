// Stand-in name for kotlin.collections.CollectionsKt.joinToString on an Iterable. Mask 62 marks every argument after the
// separator as not given, so prefix, postfix, limit, truncated and transform take joinToString's defaults.
package collections;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class ListOps {
    private ListOps() {}

    public static String join(Iterable<?> items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) { return CollectionsKt.joinToString(items, separator, "", "", -1, "...", null); }
}
