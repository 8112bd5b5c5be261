// Stand-in for the notification server (https://gcmapi.example): it keeps the token registrations
// and the notification statuses the app sends, prints each, and answers with a status.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class NotificationServer {

    /** The registrations by their token (regId), a new one for a token replacing the old. */
    public static final Map<String, Map<?, ?>> REGISTRATIONS = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The statuses reported for notification ids, in the order they came. */
    public static final List<Map<?, ?>> STATUSES = Collections.synchronizedList(new ArrayList<>());

    public static void start() throws IOException {
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(StubServers.setting("notification.port"))), 0);
        } catch (BindException e) {
            System.out.println("port " + StubServers.setting("notification.port") + " is taken: the notification server is already served");
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/tbregcommon/webapi/notification/register", exchange -> keep(exchange, "regId"));
        server.createContext("/tbregcommon/webapi/notification/tracker", exchange -> keep(exchange, "id"));
        server.start();
    }

    /** TLS with the stand-in's self-signed certificate for gcmapi.example (runs trust the same file). */
    private static SSLContext sslContext() throws IOException {
        try {
            char[] password = StubServers.setting("notification.keystorePassword").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(StubServers.setting("notification.keystore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            // Set the engine up now: the JDK's TLS fails to initialise once Robolectric has put
            // Conscrypt first among the providers.
            ssl.createSSLEngine();
            return ssl;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Keeps a body that names its key (a registration by its token, a status for its id). */
    private static void keep(HttpExchange exchange, String key) throws IOException {
        String body = StubServers.readBody(exchange);
        System.out.println("notification server: " + exchange.getRequestURI().getPath() + " " + body);
        Map<?, ?> sent = StubServers.GSON.fromJson(body, Map.class);
        Object value = sent == null ? null : sent.get(key);
        if (value == null || value.toString().isEmpty()) {
            StubServers.sendJson(exchange, Collections.singletonMap("status", "400"));
            return;
        }
        if (key.equals("regId")) {
            REGISTRATIONS.put(value.toString(), sent);
        } else {
            STATUSES.add(sent);
        }
        StubServers.sendJson(exchange, Collections.singletonMap("status", "200"));
    }
}
