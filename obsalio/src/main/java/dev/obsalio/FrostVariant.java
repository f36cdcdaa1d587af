package dev.obsalio;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.metadata.CustomValue;

/**
 * Decides once, at class load, whether this build is the Lite variant.
 */
public final class FrostVariant {

    public static final boolean LITE = detect();

    private FrostVariant() {
    }

    /**
     * False unless the mod metadata has a string "obsalio:variant" equal to "lite", ignoring
     * case. A missing mod, a missing key or a non-string value all give false.
     */
    private static boolean detect() {
        return FabricLoader.getInstance().getModContainer(ObsaLio.MOD_ID)
                .map(mod -> mod.getMetadata().getCustomValue("obsalio:variant"))
                .filter(value -> value != null && value.getType() == CustomValue.CvType.STRING)
                .map(value -> "lite".equalsIgnoreCase(value.getAsString()))
                .orElse(false);
    }
}
