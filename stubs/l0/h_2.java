// Stand-in name for okhttp3.internal.connection.RealCall (a final class): new h_2(client, request) is the call, c is execute.
package l0;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.internal.connection.RealCall;

public final class h_2 {
    public final RealCall call;

    public h_2(OkHttpClient client, h0.t_2 request) {
        this.call = new RealCall(client, request.request, false);
    }

    public final h0.w_2 c() throws IOException { return new h0.w_2(call.execute()); }
}
