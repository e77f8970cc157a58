// Stand-in name for okhttp3.ConnectionPool (a final class). The shrunk call keeps one number: it is taken as the keep-alive
// duration, and maxIdleConnections takes OkHttp's default of 5.
package A;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;

public final class d_2 {
    public final ConnectionPool pool;

    public d_2(int keepAliveDuration, TimeUnit timeUnit) {
        this.pool = new ConnectionPool(5, keepAliveDuration, timeUnit);
    }
}
