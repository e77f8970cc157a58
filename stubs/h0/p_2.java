// Plain stand-in for okhttp3.OkHttpClient.Builder as the shrunk build writes its fields (the real fields are internal).
// Each field starts at a real Builder's value and h0.q_2 hands them all back to that Builder. The letters follow the
// Builder's declaration order; k-q, s-u and y are not pinned down by the code and are taken as named here.
package h0;

import java.net.Proxy;
import java.net.ProxySelector;
import java.util.ArrayList;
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
import okhttp3.Protocol;
import okhttp3.internal.connection.RouteDatabase;
import okhttp3.internal.tls.CertificateChainCleaner;

public final class p_2 {
    final OkHttpClient.Builder real = new OkHttpClient.Builder();

    // dispatcher, connectionPool and protocols: HttpClients sets all three on every builder.
    public androidx.emoji2.text.t_2 a;
    public A.d_2 b;
    public final List<Interceptor> c_2 = real.getInterceptors$okhttp();
    public final List<Interceptor> d = real.getNetworkInterceptors$okhttp();
    public EventListener.Factory e = real.getEventListenerFactory$okhttp();
    public boolean f = real.getRetryOnConnectionFailure$okhttp();
    public Authenticator g = real.getAuthenticator$okhttp();
    public boolean h = real.getFollowRedirects$okhttp();
    public boolean i = real.getFollowSslRedirects$okhttp();
    public CookieJar j = real.getCookieJar$okhttp();
    public Cache k = real.getCache$okhttp();
    public Dns l = real.getDns$okhttp();
    public Proxy m = real.getProxy$okhttp();
    public ProxySelector n = real.getProxySelector$okhttp();
    public Authenticator o = real.getProxyAuthenticator$okhttp();
    public SocketFactory p = real.getSocketFactory$okhttp();
    public List<ConnectionSpec> q = real.getConnectionSpecs$okhttp();
    public List r;
    public HostnameVerifier s = real.getHostnameVerifier$okhttp();
    public CertificatePinner t = real.getCertificatePinner$okhttp();
    public CertificateChainCleaner u = real.getCertificateChainCleaner$okhttp();
    public int v = real.getConnectTimeout$okhttp();
    public int w = real.getReadTimeout$okhttp();
    public int x = real.getWriteTimeout$okhttp();
    public int y = real.getPingInterval$okhttp();
    public RouteDatabase z = real.getRouteDatabase$okhttp();

    OkHttpClient.Builder toReal() {
        List<Protocol> protocols = new ArrayList<>();
        for (Object protocol : r) protocols.add(Protocol.valueOf(((h0.r) protocol).name()));
        real.setDispatcher$okhttp(a.dispatcher);
        real.setConnectionPool$okhttp(b.pool);
        real.setEventListenerFactory$okhttp(e);
        real.setRetryOnConnectionFailure$okhttp(f);
        real.setAuthenticator$okhttp(g);
        real.setFollowRedirects$okhttp(h);
        real.setFollowSslRedirects$okhttp(i);
        real.setCookieJar$okhttp(j);
        real.setCache$okhttp(k);
        real.setDns$okhttp(l);
        real.setProxy$okhttp(m);
        real.setProxySelector$okhttp(n);
        real.setProxyAuthenticator$okhttp(o);
        real.setSocketFactory$okhttp(p);
        real.setConnectionSpecs$okhttp(q);
        real.setProtocols$okhttp(protocols);
        real.setHostnameVerifier$okhttp(s);
        real.setCertificatePinner$okhttp(t);
        real.setCertificateChainCleaner$okhttp(u);
        real.setConnectTimeout$okhttp(v);
        real.setReadTimeout$okhttp(w);
        real.setWriteTimeout$okhttp(x);
        real.setPingInterval$okhttp(y);
        real.setRouteDatabase$okhttp(z);
        return real;
    }
}
