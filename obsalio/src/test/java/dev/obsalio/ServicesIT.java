/*
 * Checks the game's outside-service integrations against local services from stubs.services, each
 * started as its own process by GameRun.Service, with the game pointed at them by environment or
 * -D properties. The tests cover the Discord status for each screen and jar, heartbeats and the
 * server-user badges they bring, and the Lite gate's browser login, refusal and cached session.
 * The last test checks that removing MembershipCheck from the Lite jar sets off the integrity
 * message, while the intact jar does not.
 */
package dev.obsalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The outside services, each through its stand-in on this machine. */
class ServicesIT {

    @TempDir
    Path tmp;

    @Test
    void discordStatusFollowsTheGame() throws Exception {
        // Both processes get this runtime dir, so the game finds the IPC endpoint the Discord
        // service opens; without env, GameRun would use the game dir.
        Path runtime = Files.createTempDirectory(tmp, "run");
        Map<String, String> env = Map.of("XDG_RUNTIME_DIR", runtime.toString());
        try (GameRun.Service discord = new GameRun.Service(env, "stubs.services.DiscordIpc");
             GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.FULL), env)) {
            // Each jar announces its own client id, and this one is the full jar's.
            discord.await("handshake client_id=YOUR_DISCORD_APP_ID", 20);
            String button = " state=Minecraft 1.21.10 button=Download ObsaLio (https://client-site.example)";
            // Each step pairs a command with the details text it should produce.
            String[][] steps = {{"title", "In main menu"}, {"screen multiplayer", "Selecting server"},
                {"join play.test", "Playing on play.test"}, {"screen pause", "Game paused"}, {"singleplayer", "Playing singleplayer"}};
            for (String[] step : steps) {
                game.send(step[0]);
                game.send("tick 20");
                discord.await("details=" + step[1] + button, 20);
            }
        }
        try (GameRun.Service discord = new GameRun.Service(env, "stubs.services.DiscordIpc");
             GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.LITE), env)) {
            discord.await("handshake client_id=YOUR_LITE_DISCORD_APP_ID", 20);
            game.send("tick 20");
            discord.await("details=In main menu state=Minecraft 1.21.10 button=Get Lite (https://client-site.example/lite)", 20);
        }
        // Without Discord the game runs on, and says so once.
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.FULL))) {
            game.await("Discord not reachable", 20);
            assertTrue(game.send("title").contains("title: Frost Client"));
        }
    }

    @Test
    void heartbeatReportsAndServerUsersGetBadges() throws Exception {
        int port = GameRun.freePort();
        String url = "-Dobsalio.heartbeatUrl=http://127.0.0.1:" + port;
        try (GameRun.Service service = new GameRun.Service(Map.of(), "stubs.services.HeartbeatService", String.valueOf(port));
             GameRun lite = new GameRun(GameRun.gameDir(tmp, GameRun.LITE), Map.of(), url)) {
            // The Lite jar's first heartbeat carries the -lite version and a null server, because
            // the game has not joined one.
            service.await("\"version\":\"1.21.10-lite\",\"username\":\"Alex\",\"server\":null}", 20);
            lite.send("singleplayer");
            lite.send("player Bob full");
            try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.FULL), Map.of(), url)) {
                service.await("\"version\":\"1.21.10\",\"username\":\"Alex\",\"server\":null}", 20);
                // Posts a heartbeat for another session, which puts a Lite user named EVE on
                // play.test.
                HttpResponse<String> posted = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/heartbeat"))
                        .POST(HttpRequest.BodyPublishers.ofString("{\"sessionId\":\"other\",\"version\":\"1.21.10-lite\",\"username\":\"EVE\",\"server\":\"play.test\"}"))
                        .build(), HttpResponse.BodyHandlers.ofString());
                assertEquals(200, posted.statusCode());
                game.send("join play.test");
                game.send("player Eve vanilla");
                // Before the next heartbeat, Eve shows no badge.
                assertTrue(game.send("tab").contains("tab: Eve\n"));
                // The next heartbeat, 45 s after the first, names the server and asks for its users.
                service.await("server-users play.test", 60);
                // The entry was posted as EVE, yet the Lite badge lands on Eve.
                game.sendUntil("tab", "tab: {font obsalio:icons}U+E001{} {light_purple}Eve{}\n", 10);
            }
            // The Lite game's next heartbeat came before that one. Singleplayer has no server entry,
            // yet the list that its own server sent stays.
            assertTrue(lite.send("tab").contains("tab: {font obsalio:icons}U+E000{} Bob\n"));
        }
    }

    @Test
    void liteGateLogsInThroughTheBrowserAndIsRefused() throws Exception {
        int port = GameRun.freePort();
        String url = "-Dobsalio.authUrl=http://127.0.0.1:" + port;
        Path dir = GameRun.gameDir(tmp, GameRun.LITE);
        Path session = dir.resolve("config/obsalio/lite-session");
        // The refusal text the gate shows when the service denies access.
        String refused = "Login failed - Lite needs an active subscription.";
        try (GameRun.Service service = new GameRun.Service(Map.of(), "stubs.services.MembershipService", String.valueOf(port))) {
            try (GameRun game = new GameRun(dir, Map.of(), url)) {
                game.sendUntil("show", "widget \"Login with Discord\"", 20);
                game.send("click Login with Discord");
                // The gate is polled with show until the refusal appears.
                String failed = game.sendUntil("show", refused, 30);
                assertTrue(failed.contains("widget \"Subscribe to Lite\"") && failed.contains("widget \"Try Again\"")
                        && failed.contains("widget \"Exit\""), failed);
                // The session is cached even though access was refused.
                assertTrue(Files.isRegularFile(session));
                assertFalse(game.output().contains(Files.readString(session)), "the session is never logged");
                game.send("click Subscribe to Lite");
                // The Subscribe button opens the subscription checkout URL.
                game.await("browser: https://whop.com/checkout/plan_PLACEHOLDER", 10);
                // Try Again logs in anew; once it is refused again the gate offers its buttons again.
                game.send("click Try Again");
                // The callback page's text in the output shows that the second login reached the
                // local callback.
                game.await("Login received", 10);
                String again = game.sendUntil("show", refused, 30);
                assertTrue(again.contains("widget \"Try Again\"") && again.contains("widget \"Exit\""), again);
                // After refusals the game still answers commands and can show the title screen.
                assertTrue(game.send("screen title").contains("screen: Frost Client Lite"));
            }
            // A restart checks the cached session and goes straight to the refusal.
            try (GameRun game = new GameRun(dir, Map.of(), url)) {
                game.sendUntil("show", refused, 20);
                // The cached session was checked, so no browser was opened.
                assertFalse(game.output().contains("browser:"));
            }
        }
        // A new service instance does not know the session: it is dropped and login offered again.
        try (GameRun.Service service = new GameRun.Service(Map.of(), "stubs.services.MembershipService", String.valueOf(port));
             GameRun game = new GameRun(dir, Map.of(), url)) {
            // The new service answers the old session with 401, so checkCached deletes it and the
            // gate offers login.
            game.sendUntil("show", "widget \"Login with Discord\"", 20);
            assertFalse(Files.exists(session));
            // type, not send: the game exits and never prints another ready prompt.
            game.type("click Exit");
            assertTrue(game.waitForExit(20));
            assertTrue(game.output().contains("game stopped"));
        }
    }

    /**
     * MembershipCheck is the one protected class whose loss still lets the game start: the others
     * are named by mixins, which Mixin cannot apply without them.
     */
    @Test
    void liteIntegrityGuardNoticesAMissingGateClass() throws Exception {
        Path tampered = tmp.resolve("tampered.jar");
        try (ZipFile lite = new ZipFile(GameRun.LITE.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tampered))) {
            for (ZipEntry entry : java.util.Collections.list(lite.entries())) {
                // Copies the Lite jar with just the MembershipCheck class left out.
                if (entry.getName().equals("dev/obsalio/client/access/MembershipCheck.class")) continue;
                // A fresh ZipEntry carries only the name, so the stream works out sizes and
                // compression itself.
                out.putNextEntry(new ZipEntry(entry.getName()));
                lite.getInputStream(entry).transferTo(out);
            }
        }
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, tampered))) {
            game.await("Lite integrity check failed", 20);
        }
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.LITE))) {
            game.send("tick 20");
            Thread.sleep(2000);
            // After ticks and a pause, the intact Lite jar must report nothing about integrity.
            assertFalse(game.send("title").contains("integrity") || game.output().contains("integrity check"), game.output());
        }
    }
}
