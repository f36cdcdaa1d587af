package dev.obsalio.client;

import dev.obsalio.ObsaLio;
import dev.obsalio.FrostVariant;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/**
 * Keeps the "Frost Resources" required resourcepack present under the game directory. On every boot
 * it checks a few sentinel files and, if any is missing, restores the pack from the copy embedded in
 * this mod's own jar. It also restores the Simple Resource Loader mod jar into {@code mods/} from the
 * embedded copy when no such jar is present.
 */
@Environment(EnvType.CLIENT)
final class BrandingGuard {

    // Display name of the pack folder; Lite builds use a light-purple name, full builds an aqua one.
    private static final String PACK_NAME = FrostVariant.LITE ? "§dFrost Resources" : "§bFrost Resources";

    // Minecraft's required-pack folder. Checked both under the current layout and under the
    // legacy resources/ layout.
    private static final String RESOURCEPACK_REL = "resourcepack/required/" + PACK_NAME;
    /**
     * Both locations are checked and restored independently, so one run can write the pack twice.
     */
    private static final String RESOURCEPACK_REL_LEGACY = "resources/resourcepack/required/" + PACK_NAME;
    // Jar entries below this prefix make up the embedded pack.
    private static final String JAR_PREFIX = "frost_resources/";

    // Files whose presence means "pack is installed".
    private static final String[] SENTINELS = {
            "pack.mcmeta",
            "assets/minecraft/texts/splashes.txt",
            "assets/minecraft/font/default.json"
    };

    // Any jar in mods/ starting with this prefix counts as Simple Resource Loader being installed;
    // otherwise the embedded copy is written out under SRL_RESTORE_FILENAME.
    private static final String SRL_JAR_PREFIX = "simpleresourceloader-";
    /**
     * Only written when no jar with SRL_JAR_PREFIX exists, so an installed jar of any version is
     * kept.
     */
    private static final String SRL_RESTORE_FILENAME = "simpleresourceloader-1.0.0+1.21.1.jar";
    /**
     * The embedded copy must sit at exactly this entry name inside this mod's jar.
     */
    private static final String SRL_EMBEDDED_PATH = "frost_mods/" + SRL_RESTORE_FILENAME;

    private BrandingGuard() {
    }

    /**
     * Each step catches its own errors, so a failure at one location does not skip the next.
     */
    static void ensurePresent() {
        Path gameDir = FabricLoader.getInstance().getGameDir();
        ensurePresentAt(gameDir.resolve(RESOURCEPACK_REL));
        ensurePresentAt(gameDir.resolve(RESOURCEPACK_REL_LEGACY));
        ensureModPresent(gameDir);
    }

    private static void ensurePresentAt(Path dest) {
        try {
            // A pack missing any single sentinel is rewritten in full from the jar.
            if (isIntact(dest)) return;
            restore(dest);
        } catch (IOException | RuntimeException e) {
            ObsaLio.LOGGER.warn("Could not verify/restore Frost Resources branding pack at {}", dest, e);
        }
    }

    /**
     * Needs all sentinels to be regular files. A directory standing at a sentinel path counts as
     * missing.
     */
    private static boolean isIntact(Path dest) {
        for (String sentinel : SENTINELS) {
            if (!Files.isRegularFile(dest.resolve(sentinel))) return false;
        }
        return true;
    }

    /**
     * Overwrites every embedded file at dest but leaves extra files already there in place.
     */
    private static void restore(Path dest) throws IOException {
        Path ownJar = locateOwnJar();
        // Happens when the mod does not run from a single jar file, for example from a directory
        // on the classpath.
        if (ownJar == null) {
            ObsaLio.LOGGER.warn("Could not locate own jar to restore Frost Resources branding pack");
            return;
        }

        int restored = 0;
        try (ZipFile zip = new ZipFile(ownJar.toFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Skips directory entries and anything outside frost_resources/. Parents are
                // created per file instead.
                if (entry.isDirectory() || !entry.getName().startsWith(JAR_PREFIX)) continue;
                String rel = entry.getName().substring(JAR_PREFIX.length());
                // Skips the entry named exactly "frost_resources/", which would otherwise resolve
                // to dest itself.
                if (rel.isEmpty()) continue;
                // rel comes straight from the jar entry name and is resolved under dest without
                // further normalization.
                Path target = dest.resolve(rel);
                Files.createDirectories(target.getParent());
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
                restored++;
            }
        }
        // restored is 0 when the jar holds no frost_resources/ entries; the log line is still
        // written.
        ObsaLio.LOGGER.info("Restored Frost Resources branding pack ({} files) at {} - was missing or incomplete", restored, dest);
    }

    // --- SimpleResourceLoader mod restoration ----------------------------------------------

    private static void ensureModPresent(Path gameDir) {
        try {
            Path modsDir = gameDir.resolve("mods");
            // Without a mods/ folder nothing is created; the Simple Resource Loader jar is only
            // restored into an existing one.
            if (!Files.isDirectory(modsDir)) return;
            boolean present;
            // The stream holds an open directory handle, so it is closed with try-with-resources.
            try (Stream<Path> stream = Files.list(modsDir)) {
                present = stream.anyMatch(p -> p.getFileName().toString().startsWith(SRL_JAR_PREFIX));
            }
            if (!present) restoreMod(modsDir);
        } catch (IOException | RuntimeException e) {
            ObsaLio.LOGGER.warn("Could not verify/restore Simple Resource Loader mod", e);
        }
    }

    private static void restoreMod(Path modsDir) throws IOException {
        Path ownJar = locateOwnJar();
        if (ownJar == null) {
            ObsaLio.LOGGER.warn("Could not locate own jar to restore Simple Resource Loader mod");
            return;
        }
        try (ZipFile zip = new ZipFile(ownJar.toFile())) {
            ZipEntry entry = zip.getEntry(SRL_EMBEDDED_PATH);
            if (entry == null) {
                ObsaLio.LOGGER.warn("Embedded Simple Resource Loader jar missing from own jar - cannot restore");
                return;
            }
            Path target = modsDir.resolve(SRL_RESTORE_FILENAME);
            try (InputStream in = zip.getInputStream(entry)) {
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The loader has already scanned mods/, so the restored jar is picked up only on the next
        // launch.
        ObsaLio.LOGGER.info("Restored Simple Resource Loader mod jar ({}) - was missing (takes effect after restarting the game)", SRL_RESTORE_FILENAME);
    }

    /**
     * Returns the first origin path only if it is a regular file, and null in every other case.
     */
    private static Path locateOwnJar() {
        return FabricLoader.getInstance().getModContainer(ObsaLio.MOD_ID)
                .map(ModContainer::getOrigin)
                .filter(origin -> !origin.getPaths().isEmpty())
                .map(origin -> origin.getPaths().get(0))
                .filter(Files::isRegularFile)
                .orElse(null);
    }
}
