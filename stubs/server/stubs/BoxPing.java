// Stand-in for the box's ping on its Wi-Fi (GET .../ping): answers the box's config, a DataUsageRecord
// made from the "ping." settings in stub.properties, with a new session id each time.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BoxPing {

    public static void register(HttpServer box) {
        box.createContext("/api/vuscreen/ping", exchange -> {
            if (!"GET".equals(exchange.getRequestMethod())) {
                StubServers.send(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("reg_id", StubServers.setting("ping.reg_id"));
            record.put("session_id", UUID.randomUUID().toString());
            record.put("partner", StubServers.setting("ping.partner"));
            record.put("partnerName", StubServers.setting("ping.partnerName"));
            record.put("data_size", Long.parseLong(StubServers.setting("ping.data_size")));
            record.put("serverDeviceId", StubServers.setting("ping.serverDeviceId"));
            record.put("time_limit", Long.parseLong(StubServers.setting("ping.time_limit")));
            StubServers.sendJson(exchange, record);
        });
    }
}
