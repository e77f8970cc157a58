// Stand-in name for kotlin.collections.EmptyMap (private in the stdlib): INSTANCE is that object, as MapsKt.emptyMap() gives it.
package collections;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class NoEntries {
    private NoEntries() {}

    public static final Map INSTANCE = MapsKt.emptyMap();
}
