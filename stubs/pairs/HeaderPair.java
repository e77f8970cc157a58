// Plain stand-in for kotlin.Pair, whose fields are private: first and second as AssetUrlMapper reads them.
package pairs;

public final class HeaderPair {
    public final String first;
    public final String second;

    public HeaderPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
