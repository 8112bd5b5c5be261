// Stand-in for the servers the app talks to (the box on the train's Wi-Fi, the tracker, the
// notification server): one small program doing their work from the requests it gets. Its settings
// are in stubs/server/stub.properties.
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class StubServers {

    public static final Gson GSON = new Gson();
    public static final Properties SETTINGS = new Properties();
    private static boolean started = false;

    public static void main(String[] args) throws Exception {
        startAll();
        System.out.println("stub servers up; the box on 127.0.0.1:9632");
        PaSocket.readConsole();
    }

    /**
     * Starts every server once; a port already taken (the program running elsewhere) is skipped.
     */
    public static synchronized void startAll() throws IOException {
        if (started) {
            return;
        }
        started = true;
        try (InputStream in = new FileInputStream(System.getProperty("stubs.settings", "stubs/server/stub.properties"))) {
            SETTINGS.load(in);
        }
        try {
            HttpServer box = HttpServer.create(new InetSocketAddress("127.0.0.1", 9632), 0);
            BoxVideos.register(box);
            BoxRegistration.register(box);
            BoxPing.register(box);
            box.start();
        } catch (BindException e) {
            System.out.println("port 9632 is taken: the box is already served");
        }
        Tracker.start();
        PaSocket.listen();
        NotificationServer.start();
    }

    public static String setting(String name) {
        return SETTINGS.getProperty(name);
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendJson(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
