// Stand-in for the box's socket (ws://BOX:9633) that sends public-address (PA) announcements: it
// logs what a client sends and sends its clients each announcement it is told to (a line typed on
// the stub program's console).
package stubs;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class PaSocket extends WebSocketServer {

    /** What clients sent, in order. */
    public static final List<String> HEARD = new CopyOnWriteArrayList<>();
    private static PaSocket server;
    private final CountDownLatch up = new CountDownLatch(1);

    private PaSocket() {
        super(new InetSocketAddress("127.0.0.1", 9633));
        setReuseAddr(true);
    }

    /**
     * Starts the socket and waits until it listens; a port already taken is reported by onError.
     */
    public static void listen() {
        server = new PaSocket();
        server.start();
        try {
            server.up.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sends the text to every client connected now.
     */
    public static void announce(String text) {
        server.broadcast(text);
        System.out.println("PA socket: announced " + text + " to " + server.getConnections().size() + " client(s)");
    }

    /**
     * Announces each line typed on the console, until it ends.
     */
    public static void readConsole() throws IOException {
        System.out.println("PA socket on 127.0.0.1:9633: each line typed here is announced");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; ) {
            announce(line);
        }
    }

    @Override
    public void onStart() {
        up.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("PA socket: client " + conn.getRemoteSocketAddress() + " connected");
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        HEARD.add(message);
        System.out.println("PA socket: client sent " + message);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("PA socket: client " + conn.getRemoteSocketAddress() + " left");
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        System.out.println("PA socket: " + e);
        up.countDown();
    }
}
