package dev.obsalio.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.obsalio.FrostVariant;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_642;

// Periodically posts a JSON snapshot (session id, version, username, current server) to the
// heartbeat endpoint from a daemon worker thread. Also keeps {@link FrostUsers}' per-server list
// fresh via the server-users query.
@Environment(EnvType.CLIENT)
public final class HeartbeatReporter {

    // Both endpoints hang off one base URL, which a run can point at another host.
    private static final String BASE_URL = System.getProperty("obsalio.heartbeatUrl", "https://heartbeat.example");
    private static final String HEARTBEAT_URL = BASE_URL + "/heartbeat";
    private static final String SERVER_USERS_URL = BASE_URL + "/server-users";
    private static final long INTERVAL_MS = 45_000L;
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * volatile plus the early return makes repeated calls start no second thread, though two truly
     * simultaneous calls could both get past the check.
     */
    private static volatile boolean started = false;

    public static void start() {
        if (started) return;
        started = true;

        // A new random id each time the client is launched; it is not stored anywhere.
        final String sessionId = UUID.randomUUID().toString();
        // Fixed at start. For example, game version 1.21.1 on a Lite build gives "1.21.1-lite".
        final String version = WindowTweaks.gameVersion() + (FrostVariant.LITE ? "-lite" : "");
        // The first post happens immediately, then one every 45 seconds.
        Thread worker = new Thread(() -> {
            while (true) {
                send(sessionId, version);
                try {
                    Thread.sleep(INTERVAL_MS);
                } catch (InterruptedException ignored) {
                    // An interrupt ends the loop for good; nothing restarts the worker.
                    return;
                }
            }
        }, "ObsaLio-Heartbeat");
        // A daemon thread does not keep the JVM alive when the game exits.
        worker.setDaemon(true);
        worker.start();
    }

    private static void send(String sessionId, String version) {
        String server = null;
        try {
            class_310 mc = class_310.method_1551();
            // Absent values are sent as JSON null rather than as an empty string.
            String username = mc.method_1548() != null ? mc.method_1548().method_1676() : null;
            class_642 srv = mc.method_1558();
            server = srv != null ? srv.field_3761 : null;

            StringBuilder json = new StringBuilder();
            json.append("{\"sessionId\":\"").append(sessionId).append('"');
            json.append(",\"version\":\"").append(version).append('"');
            json.append(",\"username\":").append(username != null ? "\"" + escape(username) + "\"" : "null");
            json.append(",\"server\":").append(server != null ? "\"" + escape(server) + "\"" : "null");
            json.append('}');

            HttpRequest req = HttpRequest.newBuilder()
                    .uri(URI.create(HEARTBEAT_URL))
                    .header("Content-Type", "application/json")
                    .timeout(Duration.ofSeconds(5))
                    .POST(HttpRequest.BodyPublishers.ofString(json.toString(),
                            StandardCharsets.UTF_8))
                    .build();
            HTTP.send(req, HttpResponse.BodyHandlers.discarding());
        } catch (Exception ignored) {
            // Failures are ignored; the next interval tries again.
        }

        // Runs even when the heartbeat POST failed, so the per-server list keeps updating; server
        // is still null if reading the client state threw, which skips the query.
        refreshServerUsers(server);
    }

    private static void refreshServerUsers(String server) {
        // No server entry (or the address could not be read): no query. Singleplayer has no entry
        // either, and keeps the list its own server sent; only without a connection is every
        // known user dropped.
        if (server == null) {
            if (class_310.method_1551().method_1562() == null) FrostUsers.clear();
            return;
        }
        try {
            HttpRequest req = HttpRequest.newBuilder()
                    .uri(URI.create(SERVER_USERS_URL + "?server=" + URLEncoder.encode(server, StandardCharsets.UTF_8)))
                    .timeout(Duration.ofSeconds(5))
                    .GET()
                    .build();
            HttpResponse<String> response = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
            // Any non-200 reply leaves the previous FrostUsers list in place rather than clearing
            // it.
            if (response.statusCode() != 200) {
                return;
            }
            JsonObject data = JsonParser.parseString(response.body()).getAsJsonObject();
            if (!data.has("ok") || !data.get("ok").getAsBoolean() || !data.has("users")) {
                return;
            }
            Set<String> names = new HashSet<>();
            Set<String> liteNames = new HashSet<>();
            for (JsonElement el : data.getAsJsonArray("users")) {
                JsonObject u = el.getAsJsonObject();
                if (u.has("username") && !u.get("username").isJsonNull()) {
                    // Lower-cased with Locale.ROOT on both sides so matching against tab-list
                    // names is case-insensitive and independent of the default locale.
                    String name = u.get("username").getAsString().toLowerCase(Locale.ROOT);
                    names.add(name);
                    // A user only counts as lite if also listed in names; liteNames is always a
                    // subset of names.
                    if (u.has("isLite") && u.get("isLite").getAsBoolean()) {
                        liteNames.add(name);
                    }
                }
            }
            // Match the current tab-list entries to the server user list's
            // usernames, case-insensitively.
            class_634 connection = class_310.method_1551().method_1562();
            // The connection can be gone by the time the reply arrives; the old list is kept in
            // that case.
            if (connection == null) {
                return;
            }
            List<UUID> uuids = new ArrayList<>();
            List<UUID> liteUuids = new ArrayList<>();
            for (class_640 info : connection.method_2880()) {
                String name = info.method_2966().name().toLowerCase(Locale.ROOT);
                if (names.contains(name)) {
                    UUID id = info.method_2966().id();
                    uuids.add(id);
                    if (liteNames.contains(name)) {
                        liteUuids.add(id);
                    }
                }
            }
            FrostUsers.setServerList(uuids, liteUuids);
        } catch (Exception e) {
            // best-effort
        }
    }

    /**
     * Escapes only backslash and double quote. Control characters are not escaped.
     */
    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private HeartbeatReporter() {
    }
}
