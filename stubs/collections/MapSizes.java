// Stand-in name for kotlin.collections.MapsKt as AssetUrlMapper calls it: capacityFor is mapCapacity.
package collections;

import kotlin.collections.MapsKt;

public final class MapSizes {
    private MapSizes() {}

    public static int capacityFor(int expectedSize) { return MapsKt.mapCapacity(expectedSize); }
}
