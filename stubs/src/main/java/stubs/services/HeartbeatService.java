// Stand-in for the heartbeat service: POST /heartbeat keeps each session's latest report, and
// GET /server-users?server=X lists the users whose latest report names server X.
package stubs.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HeartbeatService {

    private static final Map<String, JsonObject> REPORTS = new ConcurrentHashMap<>();

    private HeartbeatService() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/heartbeat", exchange -> {
            JsonObject report = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            REPORTS.put(report.get("sessionId").getAsString(), report);
            System.out.println("heartbeat: " + report);
            answer(exchange, 200, "{\"ok\":true}");
        });
        server.createContext("/server-users", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String wanted = query != null && query.startsWith("server=")
                    ? URLDecoder.decode(query.substring(7), StandardCharsets.UTF_8) : null;
            JsonArray users = new JsonArray();
            for (JsonObject report : REPORTS.values()) {
                if (wanted == null || report.get("server").isJsonNull() || !wanted.equals(report.get("server").getAsString())) continue;
                JsonObject user = new JsonObject();
                user.add("username", report.get("username"));
                user.addProperty("isLite", report.get("version").getAsString().endsWith("-lite"));
                users.add(user);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("ok", true);
            reply.add("users", users);
            System.out.println("server-users " + wanted + ": " + reply);
            answer(exchange, 200, reply.toString());
        });
        server.start();
        System.out.println("heartbeat service on " + server.getAddress());
    }

    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.flush();
    }
}
