/*
 * Decides whether the player has Lite access by asking a membership HTTP service, with the session
 * sent as a bearer token. checkCached reads a session saved under the game dir, and browserLogin
 * gets a new one through a loopback callback server that the service's login page redirects to.
 * Both end in check, which maps the service's status codes to a Result. A 401 comes back as the
 * shared UNAUTHORIZED instance, which callers spot by identity and turn into null or a plain
 * ERROR, so it never leaves the class.
 */
package dev.obsalio.client.access;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import dev.obsalio.ObsaLio;
import dev.obsalio.client.LiteUpsellButton;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Lite membership check against the membership service: browser login, the cached session and
 * the access check itself.
 */
@Environment(EnvType.CLIENT)
public final class MembershipCheck {

    /**
     * Read once when the class loads, so the obsalio.authUrl property must be set at JVM start, as
     * the tests do with -D.
     */
    private static final String BASE_URL =
        System.getProperty("obsalio.authUrl", "https://client-site.example/api/lite");
    /**
     * How long browserLogin blocks for the callback; when it runs out, the detail is "timeout".
     */
    private static final long LOGIN_TIMEOUT_MINUTES = 5;
    /**
     * One client shared by every check.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    /**
     * GRANTED only for a 200 with granted true, DENIED_NO_ACCESS for any other 200, and ERROR for
     * everything else.
     */
    @Environment(EnvType.CLIENT)
    public enum Reason { GRANTED, DENIED_NO_ACCESS, ERROR }

    /**
     * detail holds the service's detail text, the callback's error parameter, or a short code such
     * as "timeout" or "rate_limited"; it is null when there is nothing to add.
     */
    @Environment(EnvType.CLIENT)
    public record Result(boolean granted, Reason reason, String detail) {}

    // What the service answered; a 401 (session no longer valid) has no Result of its own.
    private static final Result UNAUTHORIZED = new Result(false, Reason.ERROR, "unauthorized");

    private MembershipCheck() {}

    /**
     * Reading, saving and deleting all go through this one path, so they always agree on the file.
     */
    private static Path sessionFile() {
        return FabricLoader.getInstance().getGameDir().resolve("config/obsalio/lite-session");
    }

    /**
     * Checks the session saved by an earlier login. Null when there is none, or when the service
     * no longer accepts it (the file is then deleted).
     */
    public static Result checkCached() {
        String session;
        try {
            Path file = sessionFile();
            // No file means null rather than a Result, so the caller offers login instead of an
            // error.
            if (!Files.isRegularFile(file)) return null;
            session = Files.readString(file).trim();
        } catch (IOException | RuntimeException e) {
            ObsaLio.LOGGER.warn("Lite: could not read the cached session", e);
            return null;
        }
        // A blank file is treated like no session, with no network call.
        if (session.isEmpty()) return null;
        Result r = check(session);
        // Identity works because check returns this very constant for a 401. Other failures, such
        // as a 429 or a network error, keep the file and return their ERROR Result.
        if (r == UNAUTHORIZED) {
            // Without this, every start would keep sending the rejected session instead of
            // offering login.
            clearCachedSession();
            return null;
        }
        return r;
    }

    /**
     * Logs in through the browser: the service redirects back to a one-shot local callback with
     * the session (or an error). Never returns null.
     */
    public static Result browserLogin() {
        // Completed with {session, error} by the handler on the server's thread, while this thread
        // blocks on it below.
        CompletableFuture<String[]> callback = new CompletableFuture<>();
        HttpServer server;
        try {
            // Port 0 lets the OS pick a free port, and the loopback address keeps the callback
            // local. Backlog 0 means the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            ObsaLio.LOGGER.warn("Lite: could not open the login callback", e);
            return new Result(false, Reason.ERROR, null);
        }
        // The handler writes and closes the reply before completing the future, so the page is
        // sent before the waiting thread can stop the server.
        server.createContext("/callback", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = "Login received - you can go back to the game now.\n".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            // Either value is null when its parameter is absent; a later request cannot change a
            // future that is already complete.
            callback.complete(new String[] { queryParam(query, "session"), queryParam(query, "error") });
        });
        server.start();
        try {
            String redirect = "http://127.0.0.1:" + server.getAddress().getPort() + "/callback";
            openBrowser(BASE_URL + "/login?redirect=" + URLEncoder.encode(redirect, StandardCharsets.UTF_8));
            String[] answer = callback.get(LOGIN_TIMEOUT_MINUTES, TimeUnit.MINUTES);
            String session = answer[0];
            // A missing or empty session means the service reported a failure, and its error
            // parameter becomes the detail.
            if (session == null || session.isEmpty()) {
                return new Result(false, Reason.ERROR, answer[1]);
            }
            // The session is saved before it is checked, so a valid but refused session is still
            // cached, and the next start re-checks it without a browser. A failed save falls into
            // the generic catch as an ERROR.
            saveSession(session);
            Result r = check(session);
            // A 401 right after login becomes a plain ERROR; the file just saved stays until
            // checkCached drops it on a later start.
            return r == UNAUTHORIZED ? new Result(false, Reason.ERROR, null) : r;
        } catch (TimeoutException e) {
            return new Result(false, Reason.ERROR, "timeout");
        } catch (Exception e) {
            ObsaLio.LOGGER.warn("Lite: browser login failed", e);
            return new Result(false, Reason.ERROR, null);
        } finally {
            // Runs on every path, including timeout. A delay of 0 does not wait for exchanges
            // still in progress.
            server.stop(0);
        }
    }

    /** Deletes the cached session, if there is one. */
    public static void clearCachedSession() {
        try {
            Files.deleteIfExists(sessionFile());
        } catch (IOException | RuntimeException e) {
            ObsaLio.LOGGER.warn("Lite: could not delete the cached session", e);
        }
    }

    public static void openBrowser(String url) {
        LiteUpsellButton.openBrowser(url);
    }

    /** Asks the service whether this session has access. The session itself is never logged. */
    private static Result check(String session) {
        try {
            // If the 10-second timeout runs out, the exception lands in the catch-all below and
            // becomes an ERROR.
            HttpRequest req = HttpRequest.newBuilder()
                .uri(URI.create(BASE_URL + "/membership"))
                .header("Authorization", "Bearer " + session)
                .timeout(Duration.ofSeconds(10))
                .GET()
                .build();
            HttpResponse<String> response = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
            switch (response.statusCode()) {
                case 200 -> {
                    // A body that is not a JSON object throws and is reported as an ERROR with no
                    // detail.
                    JsonObject data = JsonParser.parseString(response.body()).getAsJsonObject();
                    if (data.has("granted") && data.get("granted").getAsBoolean()) {
                        return new Result(true, Reason.GRANTED, null);
                    }
                    // For example, {"granted":false,"detail":"expired"} gives DENIED_NO_ACCESS
                    // with "expired"; an absent or JSON-null detail gives null.
                    JsonElement detail = data.get("detail");
                    return new Result(false, Reason.DENIED_NO_ACCESS,
                        detail == null || detail.isJsonNull() ? null : detail.getAsString());
                }
                case 401 -> {
                    return UNAUTHORIZED;
                }
                case 429 -> {
                    return new Result(false, Reason.ERROR, "rate_limited");
                }
                default -> {
                    // Only the status code is logged, never the session or the body.
                    ObsaLio.LOGGER.warn("Lite: membership check answered {}", response.statusCode());
                    return new Result(false, Reason.ERROR, null);
                }
            }
        } catch (Exception e) {
            // Logs only e.toString(), without a stack trace.
            ObsaLio.LOGGER.warn("Lite: membership check failed ({})", e.toString());
            return new Result(false, Reason.ERROR, null);
        }
    }

    /**
     * Creates config/obsalio on the first login; writeString replaces any earlier session.
     */
    private static void saveSession(String session) throws IOException {
        Path file = sessionFile();
        Files.createDirectories(file.getParent());
        Files.writeString(file, session);
    }

    /**
     * Works on the raw query. The first pair whose name matches exactly wins, pairs with no '=' or
     * an empty name are skipped, and the value is everything after the first '='. For example,
     * "session=a%2Bb&error=x" gives "a+b" for session, while "session=a+b" gives "a b", because
     * URLDecoder turns '+' into a space.
     */
    private static String queryParam(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
