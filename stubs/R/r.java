// Stand-in name for kotlin.collections.EmptyList as the shrunk build reads it: a is the INSTANCE, as emptyList() gives it.
package R;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class r {
    private r() {}

    public static final List a = CollectionsKt.emptyList();
}
