// Stand-in for the box's video list: pages the folders of a data file (videos.file in
// stub.properties) and serves placeholder files for the posters, logos, banners and videos it names.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class BoxVideos {

    public static void register(HttpServer box) {
        box.createContext("/api/vuscreen/videos", BoxVideos::videos);
        box.createContext("/media/", BoxVideos::media);
    }

    private static String data() throws IOException {
        return new String(Files.readAllBytes(Paths.get(StubServers.setting("videos.file"))), StandardCharsets.UTF_8);
    }

    /** GET api/vuscreen/videos[?offset=O&pageSize=N]: "count" folders in all, "data" the page asked for (all without a query); 500 when the data file can't be read. */
    private static void videos(HttpExchange exchange) throws IOException {
        List<?> folders;
        try {
            folders = StubServers.GSON.fromJson(data(), List.class);
        } catch (IOException e) {
            // no data to serve: the box answers an error status
            StubServers.send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        int from = Math.min(folders.size(), Integer.parseInt(query.getOrDefault("offset", "0")));
        int to = query.containsKey("pageSize") ? Math.min(folders.size(), from + Integer.parseInt(query.get("pageSize"))) : folders.size();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("count", folders.size());
        answer.put("data", folders.subList(from, to));
        StubServers.sendJson(exchange, answer);
    }

    /** GET media/NAME for a file the data names: a small PNG of one colour, or a few bytes for a video. */
    private static void media(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!data().contains(":9632" + path + "\"")) {
            StubServers.send(exchange, 404, "text/plain", new byte[0]);
        } else if (path.endsWith(".png")) {
            BufferedImage image = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
            Color colour = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    image.setRGB(x, y, colour.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            StubServers.send(exchange, 200, "image/png", png.toByteArray());
        } else {
            StubServers.send(exchange, 200, "video/mp4", ("video " + path).getBytes(StandardCharsets.UTF_8));
        }
    }
}
