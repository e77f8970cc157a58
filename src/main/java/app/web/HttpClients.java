package app.web;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * HTTP_CLIENT_REDIRECTS is HTTP_CLIENT with h and i set to true. Every other setting is copied
 * from it.
 */
public abstract class HttpClients {
    public static final h0.q_2 HTTP_CLIENT;
    public static final h0.q_2 HTTP_CLIENT_REDIRECTS;

    static {
        h0.p_2 builder = new h0.p_2();
        TimeUnit unit = TimeUnit.SECONDS;
        Intrinsics.checkNotNullParameter(unit, "unit");
        builder.v = i0.b_2.b(30L, unit);
        builder.w = i0.b_2.b(60L, unit);
        builder.x = i0.b_2.b(30L, unit);
        builder.h = false;
        builder.i = false;
        builder.f = true;
        androidx.emoji2.text.t_2 dispatcher = new androidx.emoji2.text.t_2(3);
        synchronized (dispatcher) {
        }
        dispatcher.h();
        synchronized (dispatcher) {
        }
        dispatcher.h();
        builder.a = dispatcher;
        h0.r[] protocolArray = new h0.r[2];
        protocolArray[0] = h0.r.HTTP_2;
        protocolArray[1] = h0.r.HTTP_1_1;
        // HTTP/2 is listed before HTTP/1.1. The checks below run on a copy, so this list is never
        // modified.
        List protocols = CollectionsKt.listOf(protocolArray);
        ArrayList protocolsCopy = new ArrayList(protocols);
        h0.r priorKnowledge = h0.r.H2_PRIOR_KNOWLEDGE;
        // A failed check is thrown from the static initializer. It surfaces as
        // ExceptionInInitializerError on first use of HttpClients.
        if (!(protocolsCopy.contains(priorKnowledge) || protocolsCopy.contains(h0.r.HTTP_1_1))) {
            throw new IllegalArgumentException(("protocols must contain h2_prior_knowledge or http/1.1: " + protocolsCopy).toString());
        }
        if (protocolsCopy.contains(priorKnowledge) && protocolsCopy.size() > 1) {
            throw new IllegalArgumentException(("protocols containing h2_prior_knowledge cannot use other protocols: " + protocolsCopy).toString());
        }
        if (protocolsCopy.contains(h0.r.HTTP_1_0)) {
            throw new IllegalArgumentException(("protocols must not contain http/1.0: " + protocolsCopy).toString());
        }
        if (protocolsCopy.contains(null)) {
            throw new IllegalArgumentException("protocols must not contain null".toString());
        }
        protocolsCopy.remove(h0.r.SPDY_3);
        // z is cleared whenever the new list differs from the builder's previous r.
        if (!protocolsCopy.equals(builder.r)) {
            builder.z = null;
        }
        // Stored unmodifiable, so the protocol list cannot be changed through this reference
        // later.
        List unmodifiableList = Collections.unmodifiableList(protocolsCopy);
        Intrinsics.checkNotNullExpressionValue(unmodifiableList, "unmodifiableList(protocolsCopy)");
        builder.r = unmodifiableList;
        builder.b = new A.d_2(4, TimeUnit.MINUTES);
        HTTP_CLIENT = new h0.q_2(builder);
        h0.p_2 redirectBuilder = new h0.p_2();
        // a and b are the same instances as in HTTP_CLIENT, not new ones, so both clients share
        // them.
        redirectBuilder.a = HTTP_CLIENT.a;
        redirectBuilder.b = HTTP_CLIENT.b;
        CollectionsKt.addAll(redirectBuilder.c_2, HTTP_CLIENT.c);
        CollectionsKt.addAll(redirectBuilder.d, HTTP_CLIENT.d);
        redirectBuilder.e = HTTP_CLIENT.e;
        redirectBuilder.f = HTTP_CLIENT.f;
        redirectBuilder.g = HTTP_CLIENT.g;
        redirectBuilder.j = HTTP_CLIENT.j;
        redirectBuilder.k = HTTP_CLIENT.k;
        redirectBuilder.l = HTTP_CLIENT.l;
        redirectBuilder.m = HTTP_CLIENT.m;
        redirectBuilder.n = HTTP_CLIENT.n;
        redirectBuilder.o = HTTP_CLIENT.o;
        redirectBuilder.p = HTTP_CLIENT.p;
        redirectBuilder.q = HTTP_CLIENT.q;
        redirectBuilder.r = HTTP_CLIENT.r_2;
        redirectBuilder.s = HTTP_CLIENT.s;
        redirectBuilder.t = HTTP_CLIENT.t;
        redirectBuilder.u = HTTP_CLIENT.u;
        redirectBuilder.v = HTTP_CLIENT.v;
        redirectBuilder.w = HTTP_CLIENT.w;
        redirectBuilder.x = HTTP_CLIENT.x;
        redirectBuilder.y = HTTP_CLIENT.y;
        redirectBuilder.z = HTTP_CLIENT.z;
        redirectBuilder.h = true;
        redirectBuilder.i = true;
        HTTP_CLIENT_REDIRECTS = new h0.q_2(redirectBuilder);
    }
}
