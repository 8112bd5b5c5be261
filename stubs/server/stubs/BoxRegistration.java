// Stand-in for the registration API of the box on the train's Wi-Fi: makes one-time passwords (printed
// on the console in place of the SMS), checks them and hands out the box's Wi-Fi password, and answers
// the basic rules from stub.properties.
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BoxRegistration {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();

    public static void register(HttpServer box) {
        box.createContext("/theapp/webapi/generateotp", exchange -> {
            JsonObject request = StubServers.GSON.fromJson(StubServers.readBody(exchange), JsonObject.class);
            String msisdn = msisdn(request);
            boolean resend = request.has("resend") && request.get("resend").getAsBoolean();
            Map<String, Object> answer = new LinkedHashMap<>();
            if (msisdn.matches("[0-9]{10}")) {
                String code = String.format("%04d", RANDOM.nextInt(10000));
                CODES.put(msisdn, code);
                System.out.println("OTP for " + msisdn + ": " + code + (resend ? " (resend)" : ""));
                answer.put("status", "200");
                answer.put("message", "OTP sent");
            } else {
                answer.put("status", "400");
                answer.put("message", "Invalid mobile number");
            }
            StubServers.sendJson(exchange, answer);
        });
        box.createContext("/vscommon/webapi/confirmOtp", exchange -> {
            JsonObject request = StubServers.GSON.fromJson(StubServers.readBody(exchange), JsonObject.class);
            String msisdn = msisdn(request);
            String otp = request.has("otp") ? request.get("otp").getAsString().trim() : "";
            Map<String, Object> answer = new LinkedHashMap<>();
            if (CODES.remove(msisdn, otp)) {
                answer.put("status", "200");
                answer.put("password", StubServers.setting("box.wifi.password"));
            } else {
                answer.put("status", "401");
                answer.put("message", "Invalid OTP");
            }
            StubServers.sendJson(exchange, answer);
        });
        box.createContext("/api/vuscreen/basicrule", exchange -> {
            StubServers.readBody(exchange);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status", "200");
            answer.put("session_timeout", Integer.parseInt(StubServers.setting("box.session_timeout")));
            answer.put("data_size", Long.parseLong(StubServers.setting("box.data_size")));
            answer.put("ad_skipable_time", Integer.parseInt(StubServers.setting("box.ad_skipable_time")));
            StubServers.sendJson(exchange, answer);
        });
    }

    private static String msisdn(JsonObject request) {
        return request.has("msisdn") ? request.get("msisdn").getAsString().trim() : "";
    }
}
