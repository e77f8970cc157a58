/*
 * Runs a TLS server on loopback that the JVM's https proxy properties point at, so HTTPS clients
 * reach it through a tunnel instead of going to the real host. The constructor builds the server's
 * key material from the trust store named by the system properties and installs a dispatcher. That
 * dispatcher turns a CONNECT into a TLS upgrade, and it records each other request and passes it
 * to the current `answer` function. The proxy properties are set only after the server has
 * started. `close` undoes all of this: it stops the server, drops pooled connections of the shared
 * client and clears the properties.
 */
package online.welmemex.app;

import app.web.HttpClients;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

// The stand-in web origin (README): a MockWebServer on loopback that the JVM uses as its https proxy; it tunnels every
// CONNECT and answers as the origin with the build's stand-in certificate (the test JVM's trust store).
final class StandInOrigin implements AutoCloseable {
    final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write, because the dispatcher appends from server threads while the test reads the
     * list.
     */
    final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a test can swap the reply function after construction and server threads see
     * the new one.
     */
    volatile Function<RecordedRequest, MockResponse> answer;

    StandInOrigin(Function<RecordedRequest, MockResponse> answer) throws Exception {
        this.answer = answer;
        // Fails with a NullPointerException when the trust store password property is not set.
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        // The same PKCS12 file serves clients as their trust store and this server as its key
        // store, so the certificate presented is one they trust.
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only server key material is supplied; null trust managers and random source take the
        // platform defaults.
        tls.init(keys.getKeyManagers(), null, null);
        // Passing true makes MockWebServer act as a tunnel proxy, so TLS starts after the CONNECT
        // exchange rather than on accept.
        server.useHttps(tls.getSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Tunnel setup is not recorded, so `requests` holds only the requests sent inside
                // the tunnel.
                if (request.getMethod().equals("CONNECT")) return peek();
                requests.add(request);
                // Reads the volatile field on each request, so a replaced function applies from
                // the next request on.
                return StandInOrigin.this.answer.apply(request);
            }

            @Override
            public MockResponse peek() {
                // The plain CONNECT response goes out first, then the same socket switches to TLS
                // for the tunnelled request.
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        // Port 0 lets the system pick a free port; `getPort` below is valid only after start.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    public void close() throws Exception {
        server.shutdown();
        // Pooled connections still point at this tunnel; evicting them keeps later requests from
        // reusing a dead connection.
        HttpClients.HTTP_CLIENT.connectionPool().evictAll();
        // Cleared so later code in the same JVM connects directly again.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }
}
