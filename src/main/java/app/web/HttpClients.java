/*
 * Builds two shared OkHttp clients once, when the class is initialized. The base client uses
 * 30-second connect and write timeouts and a 60-second read timeout. It retries on connection
 * failure, does not follow redirects, prefers HTTP/2 with HTTP/1.1 as fallback, and keeps at most
 * 5 idle connections for 4 minutes each.
 */
package app.web;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * HTTP_CLIENT_REDIRECTS is HTTP_CLIENT with followRedirects and followSslRedirects set to true.
 * Every other setting, the dispatcher and the connection pool included, is copied from it.
 */
public abstract class HttpClients {
    public static final OkHttpClient HTTP_CLIENT;
    public static final OkHttpClient HTTP_CLIENT_REDIRECTS;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        Intrinsics.checkNotNullParameter(unit, "unit");
        builder.connectTimeout(30L, unit);
        builder.readTimeout(60L, unit);
        builder.writeTimeout(30L, unit);
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        builder.retryOnConnectionFailure(true);
        Dispatcher dispatcher = new Dispatcher();
        builder.dispatcher(dispatcher);
        // The checks below reject a list that offers neither HTTP/1.1 nor h2_prior_knowledge, one
        // that pairs prior knowledge with anything else, and one holding HTTP/1.0 or null. SPDY_3
        // is then dropped. With {HTTP_2, HTTP_1_1}, every check passes and the list goes through
        // unchanged.
        Protocol[] protocolArray = new Protocol[2];
        protocolArray[0] = Protocol.HTTP_2;
        protocolArray[1] = Protocol.HTTP_1_1;
        List protocols = CollectionsKt.listOf(protocolArray);
        // A mutable copy is needed because SPDY_3 is removed from it before it is wrapped as
        // unmodifiable.
        ArrayList protocolsCopy = new ArrayList(protocols);
        Protocol priorKnowledge = Protocol.H2_PRIOR_KNOWLEDGE;
        if (!(protocolsCopy.contains(priorKnowledge) || protocolsCopy.contains(Protocol.HTTP_1_1))) {
            throw new IllegalArgumentException(("protocols must contain h2_prior_knowledge or http/1.1: " + protocolsCopy).toString());
        }
        if (protocolsCopy.contains(priorKnowledge) && protocolsCopy.size() > 1) {
            throw new IllegalArgumentException(("protocols containing h2_prior_knowledge cannot use other protocols: " + protocolsCopy).toString());
        }
        if (protocolsCopy.contains(Protocol.HTTP_1_0)) {
            throw new IllegalArgumentException(("protocols must not contain http/1.0: " + protocolsCopy).toString());
        }
        if (protocolsCopy.contains(null)) {
            throw new IllegalArgumentException("protocols must not contain null".toString());
        }
        protocolsCopy.remove(Protocol.SPDY_3);
        List unmodifiableList = Collections.unmodifiableList(protocolsCopy);
        Intrinsics.checkNotNullExpressionValue(unmodifiableList, "unmodifiableList(protocolsCopy)");
        builder.protocols(unmodifiableList);
        builder.connectionPool(new ConnectionPool(5, 4, TimeUnit.MINUTES));
        HTTP_CLIENT = new OkHttpClient(builder);
        OkHttpClient.Builder redirectBuilder = HTTP_CLIENT.newBuilder();
        redirectBuilder.followRedirects(true);
        redirectBuilder.followSslRedirects(true);
        HTTP_CLIENT_REDIRECTS = new OkHttpClient(redirectBuilder);
    }
}
