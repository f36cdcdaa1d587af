/*
 * Runs the game as a child process through GameRun and checks what it copies out of its own jar
 * into the game dir: the resource pack under two roots and an embedded mod. Under an Xvfb display
 * it also checks the icon sizes set on the window. Both tests rely on each GameRun start doing the
 * restore before the game reports ready.
 */
package dev.obsalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the mod restores from its own jar, and its window icons. */
class ResourcesIT {

    @TempDir
    Path tmp;

    @Test
    void windowGetsAllThreeIconSizesUnderXvfb() throws Exception {
        // Aborts instead of failing when the X tools are not installed.
        assumeTrue(Stream.of("Xvfb", "xwininfo", "xprop").allMatch(ResourcesIT::onPath), "needs Xvfb, xwininfo and xprop");
        // The display number comes from the pid, so parallel JVMs rarely collide; pid 12345 gives
        // 12345 % 500 + 90, which is :435.
        String display = ":" + (90 + (int) (ProcessHandle.current().pid() % 500));
        Process xvfb = new ProcessBuilder("Xvfb", display, "-screen", "0", "1024x768x24").redirectErrorStream(true)
                .redirectOutput(tmp.resolve("xvfb.log").toFile()).start();
        try {
            // A fixed wait for Xvfb to accept connections, since no readiness check is made.
            Thread.sleep(1500);
            // DISPLAY has to come through the env map, because GameRun removes any inherited
            // DISPLAY before adding it.
            try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.FULL), Map.of("DISPLAY", display))) {
                assertTrue(game.output().contains("window: opened"), game.output());
                String tree = run(display, "xwininfo", "-root", "-tree");
                String line = tree.lines().filter(l -> l.contains("\"Frost Client 1.21.10\"")).findFirst().orElseThrow();
                // The first token of the matching tree line is the window id that xprop needs.
                String icons = run(display, "xprop", "-id", line.trim().split(" ")[0], "_NET_WM_ICON");
                for (int size : new int[] {16, 32, 48}) {
                    assertTrue(icons.contains("Icon (" + size + " x " + size + ")"), icons);
                }
                assertFalse(game.output().contains("Could not set window icon"), game.output());
                assertFalse(game.output().contains("Missing window icon resource"), game.output());
            }
        } finally {
            // Kills Xvfb even when an assertion fails, and waits so the display is free before the
            // next test.
            xvfb.destroy();
            xvfb.waitFor();
        }
    }

    @Test
    void brandingPackAndEmbeddedModAreRestored() throws Exception {
        for (Path jar : List.of(GameRun.FULL, GameRun.LITE)) {
            Path dir = GameRun.gameDir(tmp, jar);
            // The pack folder name starts with a section-sign formatting code, and that code
            // differs between the Lite and full jars.
            String pack = (jar == GameRun.LITE ? "§d" : "§b") + "Frost Resources";
            try (GameRun game = new GameRun(dir)) {
                List<String> files = packFiles(jar);
                // Three files is what packFiles finds under frost_resources/ in each jar; every
                // one of them must appear under both roots.
                assertEquals(3, files.size());
                for (String root : List.of("resourcepack/required/", "resources/resourcepack/required/")) {
                    for (String file : files) assertTrue(Files.isRegularFile(dir.resolve(root + pack).resolve(file)), root + file);
                }
                assertTrue(Files.isRegularFile(dir.resolve("mods/simpleresourceloader-1.0.0+1.21.1.jar")));
            }
        }

        // The rewrite rules are checked on the full jar only.
        Path dir = GameRun.gameDir(tmp, GameRun.FULL);
        Path pack = dir.resolve("resourcepack/required/§bFrost Resources");
        Path legacy = dir.resolve("resources/resourcepack/required/§bFrost Resources");
        try (GameRun game = new GameRun(dir)) {
            assertTrue(Files.exists(pack.resolve("pack.mcmeta")));
        }
        // A pack that lost a sentinel is rewritten; an intact one is left, the player's files kept.
        Files.delete(pack.resolve("assets/minecraft/texts/splashes.txt"));
        Files.writeString(pack.resolve("pack.mcmeta"), "edited");
        Files.writeString(pack.resolve("extra.txt"), "mine");
        Files.writeString(legacy.resolve("pack.mcmeta"), "edited");
        Files.writeString(legacy.resolve("extra.txt"), "mine");
        // Another version of the loader jar now sits in mods/; after the restart, the 1.0.0 file
        // must not come back.
        Files.delete(dir.resolve("mods/simpleresourceloader-1.0.0+1.21.1.jar"));
        Files.writeString(dir.resolve("mods/simpleresourceloader-2.0.0.jar"), "");
        try (GameRun game = new GameRun(dir)) {
            assertTrue(Files.isRegularFile(pack.resolve("assets/minecraft/texts/splashes.txt")));
            // splashes.txt was deleted, so the whole pack is written again and the edited
            // pack.mcmeta is replaced, while extra.txt survives.
            assertFalse(Files.readString(pack.resolve("pack.mcmeta")).equals("edited"));
            assertEquals("mine", Files.readString(pack.resolve("extra.txt")));
            // The legacy pack still has every sentinel, so its edits are left as they are.
            assertEquals("edited", Files.readString(legacy.resolve("pack.mcmeta")));
            assertEquals("mine", Files.readString(legacy.resolve("extra.txt")));
            assertFalse(Files.exists(dir.resolve("mods/simpleresourceloader-1.0.0+1.21.1.jar")));
        }
    }

    private static List<String> packFiles(Path jar) throws Exception {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            // Directory entries are dropped, and names become relative to frost_resources/.
            return Collections.list(zip.entries()).stream().map(ZipEntry::getName)
                    .filter(n -> n.startsWith("frost_resources/") && !n.endsWith("/"))
                    .map(n -> n.substring("frost_resources/".length())).toList();
        }
    }

    private static boolean onPath(String command) {
        // Splits PATH on ':', so this only holds for Unix-style paths.
        return Stream.of(System.getenv("PATH").split(":")).anyMatch(d -> Files.isExecutable(Path.of(d, command)));
    }

    private static String run(String display, String... command) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().put("DISPLAY", display);
        Process process = builder.start();
        // Reads to end of stream before waitFor, so the child cannot block on a full pipe.
        String out = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return out;
    }
}
