package dev.obsalio.client;

import dev.obsalio.FrostVariant;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_642;

// Periodically posts a JSON snapshot (session id, version, username, current server) to the
// heartbeat endpoint from a daemon worker thread.
@Environment(EnvType.CLIENT)
public final class HeartbeatReporter {

    private static final String HEARTBEAT_URL = "https://telemetry.example/ping";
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
        try {
            class_310 mc = class_310.method_1551();
            // Absent values are sent as JSON null rather than as an empty string.
            String username = mc.method_1548() != null ? mc.method_1548().method_1676() : null;
            class_642 srv = mc.method_1558();
            String server = srv != null ? srv.field_3761 : null;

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
