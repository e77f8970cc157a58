// Stand-in name for okhttp3.ResponseBody as the shrunk build calls it: h is contentLength, g is bytes, i is source, and
// the source's f is inputStream (so i().f() is the body's byte stream).
package h0;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;
import okio.BufferedSource;

public final class x_2 {
    public final ResponseBody body;

    public x_2(ResponseBody body) {
        this.body = body;
    }

    public final long h() { return body.contentLength(); }

    public final byte[] g() throws IOException { return body.bytes(); }

    public final Source i() { return new Source(body.source()); }

    // Stand-in name for okio.BufferedSource: f is inputStream.
    public static final class Source {
        public final BufferedSource source;

        public Source(BufferedSource source) {
            this.source = source;
        }

        public final InputStream f() { return source.inputStream(); }
    }
}
