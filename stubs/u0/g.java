// Stand-in name for okio.Buffer as the shrunk build calls it; each member hands on to the real one.
package u0;

import java.io.EOFException;
import java.nio.charset.Charset;

import okio.Buffer;

public final class g {
    public final Buffer buffer;

    public g(Buffer buffer) {
        this.buffer = buffer;
    }

    public byte h(long pos) { return buffer.getByte(pos); }

    public String o(long byteCount, Charset charset) throws EOFException { return buffer.readString(byteCount, charset); }

    public void p(long byteCount) throws EOFException { buffer.skip(byteCount); }
}
