// Stand-in name for okhttp3.Request.Builder as the shrunk build calls it: d is url, c is method, b is header, a is build.
package h0;

import okhttp3.Request;
import okhttp3.RequestBody;

public final class s_2 extends Request.Builder {
    public final void d(String url) { url(url); }

    public final void c(String method, RequestBody body) { method(method, body); }

    public final void b(String name, String value) { header(name, value); }

    public final t_2 a() { return new t_2(build()); }
}
