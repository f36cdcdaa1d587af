/*
 * Checks how MembershipCheck.checkCached turns the stored Lite session and each kind of reply from
 * the membership service into a result. A local HttpServer answers /membership with a status
 * picked by the bearer token and a body that never grants. The obsalio.authUrl property is set to
 * its address and FabricLoader.load sets the temp game directory, both in @BeforeAll, so they are
 * in place before the test reads or writes the session file.
 */
package dev.obsalio.client.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How the cached session's check reads each answer of the membership service (which never grants). */
class MembershipCheckTest {

    @TempDir
    static Path gameDir;
    private static HttpServer service;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress when the URL
        // property is built.
        service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        service.createContext("/membership", exchange -> {
            String session = exchange.getRequestHeaders().getFirst("Authorization").substring("Bearer ".length());
            // rate, broken and gone map to 429, 500 and 401; any other token gets 200.
            int status = switch (session) {
                case "rate" -> 429;
                case "broken" -> 500;
                case "gone" -> 401;
                default -> 200;
            };
            // Only member gets a body without detail; every other token, error statuses included,
            // gets detail not_member.
            byte[] body = (session.equals("member") ? "{\"granted\":false}" : "{\"granted\":false,\"detail\":\"not_member\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        service.start();
        System.setProperty("obsalio.authUrl", "http://127.0.0.1:" + service.getAddress().getPort());
        FabricLoader.load(gameDir, List.of(), "1.21.10");
    }

    @AfterAll
    static void stop() {
        service.stop(0);
    }

    @Test
    void cachedSessionAnswers() throws Exception {
        Path file = gameDir.resolve("config/obsalio/lite-session");
        // Before the file exists the check returns null rather than a result.
        assertNull(MembershipCheck.checkCached(), "no session file");
        Files.createDirectories(file.getParent());
        // Content that is only whitespace counts as no session too.
        Files.writeString(file, " \n");
        assertNull(MembershipCheck.checkCached(), "an empty session file");

        Files.writeString(file, "member\n");
        // A 200 with granted false and no detail is a plain denial with null detail.
        assertEquals(new MembershipCheck.Result(false, MembershipCheck.Reason.DENIED_NO_ACCESS, null), MembershipCheck.checkCached());
        Files.writeString(file, "outsider");
        // The service's detail value is passed through unchanged.
        assertEquals(new MembershipCheck.Result(false, MembershipCheck.Reason.DENIED_NO_ACCESS, "not_member"), MembershipCheck.checkCached());
        Files.writeString(file, "rate");
        // A 429 becomes ERROR with detail rate_limited, not the body's not_member.
        assertEquals(new MembershipCheck.Result(false, MembershipCheck.Reason.ERROR, "rate_limited"), MembershipCheck.checkCached());
        Files.writeString(file, "broken");
        // A 500 becomes ERROR with no detail, again ignoring the body.
        assertEquals(new MembershipCheck.Result(false, MembershipCheck.Reason.ERROR, null), MembershipCheck.checkCached());

        // A session the service no longer accepts is dropped.
        Files.writeString(file, "gone");
        // The check then answers null, as with no session file, so later checks start from
        // nothing.
        assertNull(MembershipCheck.checkCached());
        assertFalse(Files.exists(file));
    }
}
