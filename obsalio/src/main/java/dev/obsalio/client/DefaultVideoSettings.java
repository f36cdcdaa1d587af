package dev.obsalio.client;

import dev.obsalio.ObsaLio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Writes the mod's video defaults on the very first launch, before the game reads options.txt.
 */
@Environment(EnvType.CLIENT)
final class DefaultVideoSettings {

    // Uncapped frame rate and no vsync.
    private static final String DEFAULTS = "maxFps:260\nenableVsync:false\n";

    private DefaultVideoSettings() {
    }

    /**
     * An existing options.txt means the game has run before, so the player's own settings are
     * never touched. An IO error only logs.
     */
    static void applyOnce() {
        Path options = FabricLoader.getInstance().getGameDir().resolve("options.txt");
        // Files.exists is also false when existence cannot be determined, and the write below is
        // still tried then.
        if (Files.exists(options)) return;
        try {
            // Only these two keys are written. The file is created new, encoded as UTF-8.
            Files.writeString(options, DEFAULTS);
            ObsaLio.LOGGER.info("Wrote default video settings to {}", options);
        } catch (IOException | RuntimeException e) {
            ObsaLio.LOGGER.warn("Could not write default video settings to {}", options, e);
        }
    }
}
