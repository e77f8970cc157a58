// Stand-in name for okhttp3.Request (a final class): it carries the real request to l0.h_2.
package h0;

import okhttp3.Request;

public final class t_2 {
    public final Request request;

    public t_2(Request request) {
        this.request = request;
    }
}
