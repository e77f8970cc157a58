// Stand-in name for okhttp3.OkHttpClient: new q_2(builder) is builder.build(), and the lettered fields are the built
// client's settings as the shrunk build reads them (the letters of h0.p_2; r_2 is the protocol list).
package h0;

import java.net.Proxy;
import java.net.ProxySelector;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;

import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.CookieJar;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.internal.connection.RouteDatabase;
import okhttp3.internal.tls.CertificateChainCleaner;

public final class q_2 extends OkHttpClient {
    public final androidx.emoji2.text.t_2 a;
    public final A.d_2 b;
    public final List<Interceptor> c;
    public final List<Interceptor> d;
    public final EventListener.Factory e;
    public final boolean f;
    public final Authenticator g;
    public final CookieJar j;
    public final Cache k;
    public final Dns l;
    public final Proxy m;
    public final ProxySelector n;
    public final Authenticator o;
    public final SocketFactory p;
    public final List<ConnectionSpec> q;
    public final List r_2;
    public final HostnameVerifier s;
    public final CertificatePinner t;
    public final CertificateChainCleaner u;
    public final int v;
    public final int w;
    public final int x;
    public final int y;
    public final RouteDatabase z;

    public q_2(p_2 builder) {
        super(builder.toReal());
        a = builder.a;
        b = builder.b;
        c = interceptors();
        d = networkInterceptors();
        e = eventListenerFactory();
        f = retryOnConnectionFailure();
        g = authenticator();
        j = cookieJar();
        k = cache();
        l = dns();
        m = proxy();
        n = proxySelector();
        o = proxyAuthenticator();
        p = socketFactory();
        q = connectionSpecs();
        r_2 = builder.r;
        s = hostnameVerifier();
        t = certificatePinner();
        u = certificateChainCleaner();
        v = connectTimeoutMillis();
        w = readTimeoutMillis();
        x = writeTimeoutMillis();
        y = pingIntervalMillis();
        z = getRouteDatabase();
    }
}
