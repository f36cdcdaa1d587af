/*
 * Drives the full and Lite jars through GameRun and checks what each does at startup: loading,
 * window title, first-launch video options, title-screen buttons, Lite frame pacing, the Lite gate
 * and overlay text. Each test builds a game directory under the temp folder with GameRun.gameDir
 * and runs the game in try-with-resources, so it is closed before the next run or assertion on
 * files. Commands are sent as text and their answers come back as strings. Assertions read those
 * answers, the whole output, or files left in the game directory, and the fps and overlay helpers
 * pull a number or the overlay strings out of an answer.
 */
package dev.obsalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start: loading, title, first-launch settings, title-screen buttons, Lite pacing and the gate. */
class StartIT {

    /**
     * JUnit gives each test method its own temporary directory, so game directories from different
     * tests never meet.
     */
    @TempDir
    Path tmp;

    @Test
    void bothJarsLoadAndEveryMixinApplies() throws Exception {
        for (Path jar : List.of(GameRun.FULL, GameRun.LITE)) {
            try (GameRun game = new GameRun(GameRun.gameDir(tmp, jar))) {
                // Each command reaches the classes that one or more mixins target.
                for (String command : List.of("title", "overlay a", "fps 100", "screen title", "join x",
                        "tab", "names", "nametags", "disconnect")) {
                    game.send(command);
                }
                // Both variants must report the same installed file name, frostcore-1.21.10.jar,
                // and the same mod id and version.
                assertTrue(game.output().contains("mod: obsalio 1.0.0 from frostcore-1.21.10.jar"));
                assertTrue(game.output().contains("title: Frost Client"), game.output());
                // (?s) lets .* cross newlines, so a Mixin mention, an error: line or an uncaught
                // exception anywhere in the output fails the test, and the whole output becomes
                // the failure message.
                assertFalse(game.output().matches("(?s).*(Mixin|error:|Exception in).*"), game.output());
            }
        }
    }

    @Test
    void legacyJarsAreRemovedAndTheModsOwnKept() throws Exception {
        Path dir = GameRun.gameDir(tmp, GameRun.FULL);
        // Three leftover names are planted as empty files beside the installed jars before the
        // game starts.
        for (String name : List.of("ObsaLio Core.jar", "FrostCore.jar", "obsalio-1.21.10.jar")) {
            Files.writeString(dir.resolve("mods").resolve(name), "");
        }
        try (GameRun game = new GameRun(dir)) {
            // Only the FrostCore.jar removal line is checked here; the listing below proves all
            // three leftovers are gone.
            assertTrue(game.output().contains("Removed leftover FrostCore.jar"));
        }
        try (Stream<Path> mods = Files.list(dir.resolve("mods"))) {
            // The sorted names must be exactly these two, so any leftover that survives, or any
            // extra file, fails the comparison.
            assertEquals(List.of("frostcore-1.21.10.jar", "simpleresourceloader-1.0.0+1.21.1.jar"),
                    mods.map(p -> p.getFileName().toString()).sorted().toList());
        }
    }

    @Test
    void windowTitleNamesTheVariant() throws Exception {
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.FULL))) {
            // The trailing newline pins the end of the line, so the full jar's title must stop at
            // 1.21.10 with no suffix.
            assertTrue(game.send("title").contains("title: Frost Client 1.21.10\n"));
        }
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.LITE))) {
            assertTrue(game.send("title").contains("title: Frost Client 1.21.10 Lite\n"));
        }
    }

    @Test
    void videoDefaultsOnlyOnFirstLaunch() throws Exception {
        Path fresh = GameRun.gameDir(tmp, GameRun.FULL);
        try (GameRun game = new GameRun(fresh)) {
            // A directory without options.txt gets exactly these two lines written on first
            // launch.
            assertEquals("maxFps:260\nenableVsync:false\n", Files.readString(fresh.resolve("options.txt")));
        }
        Path played = GameRun.gameDir(tmp, GameRun.FULL);
        // An existing options.txt counts as an earlier launch and must stay byte for byte, even
        // though it has no enableVsync line.
        Files.writeString(played.resolve("options.txt"), "maxFps:30\n");
        try (GameRun game = new GameRun(played)) {
            assertEquals("maxFps:30\n", Files.readString(played.resolve("options.txt")));
        }
    }

    @Test
    void reviewButtonAfterThirtyMinutesOfTicksUntilClicked() throws Exception {
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.FULL))) {
            // 35999 ticks keep the button hidden and one more makes 36000, which at 20 ticks a
            // second is thirty minutes.
            game.send("tick 35999");
            // The title screen is opened again before each show, so the widgets listed are those
            // of a screen built after the ticks.
            game.send("screen title");
            assertFalse(game.send("show").contains("Leave a Review"));
            game.send("tick");
            game.send("screen title");
            assertTrue(game.send("show").contains("widget \"★ Leave a Review\" at 8,8"));
            game.send("click ★ Leave a Review");
            game.await("browser: https://client-site.example/review", 10);
            game.send("screen title");
            // After the click the button stays away although the tick count is still past the
            // threshold.
            assertFalse(game.send("show").contains("Leave a Review"));
        }
    }

    @Test
    void upsellOnlyOnTheFullTitleScreen() throws Exception {
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.FULL))) {
            // Position and size are matched exactly, so moving or resizing the upsell widget means
            // changing this string.
            assertTrue(game.send("show").contains("widget \"Get LITE!\" at 746,8 size 100x20"));
            game.send("click Get LITE!");
            game.await("browser: https://client-site.example/lite", 10);
        }
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.LITE))) {
            assertFalse(game.send("show").contains("Get LITE!"));
        }
    }

    @Test
    void liteGateStaysInFront() throws Exception {
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.LITE))) {
            // The gate is already in front right after startup, before any command is sent.
            assertTrue(game.output().contains("screen: Frost Client Lite"));
            // Asking for the title screen or for no screen leaves the gate in front either way.
            assertTrue(game.send("screen title").contains("screen: Frost Client Lite"));
            assertTrue(game.send("screen none").contains("screen: Frost Client Lite"));
            String shown = game.send("show");
            // Either gate text passes, so the test holds whichever of the two states show finds.
            assertTrue(shown.contains("Checking access...") || shown.contains("widget \"Login with Discord\""), shown);
        }
    }

    @Test
    void liteFpsPacingAboveTheRefreshRateUnderTheCap() throws Exception {
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.LITE))) {
            // A refresh rate of 60 gives the pacing a fixed reference for the numbers below.
            game.send("refresh 60");
            // Above the refresh rate and under the default cap, Lite reports more than requested:
            // a request of 200 must come back between 290 and 530.
            int paced = fps(game.send("fps 200"));
            assertTrue(paced >= 290 && paced <= 530, "paced " + paced);
            // 50 is below the refresh rate and comes back unchanged.
            assertEquals(50, fps(game.send("fps 50")));
            // A request equal to the refresh rate gets the same boost as 200 did: if 200 came back
            // as 400, then 60 must come back as 60 + 400 - 200 = 260.
            assertEquals(60 + paced - 200, fps(game.send("fps 60")));
            // With the cap lowered to 144, a request of 200 is held at 144 instead of boosted.
            game.send("maxfps 144");
            assertEquals(144, fps(game.send("fps 200")));
        }
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.FULL))) {
            // The full jar reports the requested rate unchanged.
            assertEquals(200, fps(game.send("fps 200")));
        }
    }

    @Test
    void liteBlanksFpsLinesOfTheOverlay() throws Exception {
        // Pipe-separated overlay lines: two carry a number before fps, one is a version line, one
        // holds coordinates, and the last is fps alone.
        String lines = "overlay P1=57 fps|Minecraft 1.21.10|avg=120 fps |XYZ: 1 2 3|fps";
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.LITE))) {
            // Lite empties the two lines that show a number before fps, trailing space included,
            // and keeps the bare fps line and the others.
            assertEquals(List.of("", "Minecraft 1.21.10", "", "XYZ: 1 2 3", "fps"), overlay(game.send(lines)));
        }
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.FULL))) {
            // The full jar returns all five lines as sent, the trailing space of the third
            // included.
            assertEquals(List.of("P1=57 fps", "Minecraft 1.21.10", "avg=120 fps ", "XYZ: 1 2 3", "fps"), overlay(game.send(lines)));
        }
    }

    private static int fps(String answer) {
        // Takes the text between "fps: " and the next newline, so an answer holding "fps: 412\n"
        // gives 412.
        return Integer.parseInt(answer.substring(answer.indexOf("fps: ") + 5, answer.indexOf('\n', answer.indexOf("fps: "))));
    }

    private static List<String> overlay(String answer) {
        // Index 14 is just past the 14-character prefix overlay text ", and the cut ends at the
        // quote before " at ", so overlay text "XYZ: 1 2 3" at ... gives XYZ: 1 2 3.
        return answer.lines().filter(l -> l.startsWith("overlay text \""))
                .map(l -> l.substring(14, l.indexOf("\" at "))).toList();
    }
}
