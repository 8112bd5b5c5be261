// Stand-in for the tracker (api.tracker.example, port 80): keeps the play and event payloads the app
// posts to /common/webapi/service/track and /event, prints them, and answers {"status":"200"}, or the
// status set by tracker.status in stub.properties, after the text in tracker.prefix (the app strips an
// @Produces("application/json") text that the tracker may put before its JSON).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {

    /** The payloads posted so far, each as {path, body}. */
    public static final List<String[]> POSTED = Collections.synchronizedList(new ArrayList<String[]>());

    public static void start() throws IOException {
        try {
            HttpServer tracker = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            tracker.createContext("/common/webapi/service/track", Tracker::keep);
            tracker.createContext("/common/webapi/service/event", Tracker::keep);
            tracker.start();
        } catch (BindException e) {
            System.out.println("port 80 is taken: the tracker is already served");
        }
    }

    private static void keep(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = StubServers.readBody(exchange);
        POSTED.add(new String[]{path, body});
        System.out.println("tracker " + path + " got " + body);
        String answer = StubServers.SETTINGS.getProperty("tracker.prefix", "")
                + StubServers.GSON.toJson(Collections.singletonMap("status", StubServers.setting("tracker.status")));
        StubServers.send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }
}
