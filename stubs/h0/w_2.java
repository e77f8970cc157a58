// Stand-in name for okhttp3.Response (a final class) as the shrunk build reads it: d is code(), g is body(), the static
// g(resp, name) is header(name), close hands on to the response.
package h0;

import okhttp3.Response;

public final class w_2 implements AutoCloseable {
    public final Response response;
    public final int d;
    public final x_2 g;

    public w_2(Response response) {
        this.response = response;
        this.d = response.code();
        this.g = response.body() == null ? null : new x_2(response.body());
    }

    public static String g(w_2 resp, String name) { return resp.response.header(name); }

    @Override
    public void close() { response.close(); }
}
