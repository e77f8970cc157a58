// Plain stand-in for okio.SegmentedByteString as the shrunk build reads it (okio keeps the class internal and its
// segments/directory private): e is the segments, f the directory.
package u0;

public final class t_2 {
    public final byte[][] e;
    public final int[] f;

    public t_2(byte[][] segments, int[] directory) {
        this.e = segments;
        this.f = directory;
    }
}
