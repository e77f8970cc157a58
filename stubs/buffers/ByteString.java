// Stand-in name for okio.ByteString: a real okio.ByteString. okio keeps its decoded-text cache (utf8) private, so this
// class holds it in a public field, which utf8() returns when it is set.
package buffers;

public final class ByteString extends okio.ByteString {
    public String utf8;

    public ByteString(byte[] data) {
        super(data);
    }

    @Override
    public String utf8() { return utf8 != null ? utf8 : super.utf8(); }
}
