package dev.obsalio.client;

import dev.obsalio.ObsaLio;
import dev.obsalio.FrostVariant;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/**
 * A lightweight, periodic self-integrity check for the LITE variant.
 *
 * <p>Once every {@code CHECK_INTERVAL_MS} it opens its own jar as a
 * {@link ZipFile} and confirms every class that forms the protected access
 * gate is still present and non-empty. If that set is missing or tampered
 * with, {@link #verify()} returns {@code false} and the caller treats the
 * install as compromised.
 *
 * <p>The check fails closed: if the jar cannot be located or read, the result
 * is {@code false}. On full non-LITE installs this short-circuits to
 * {@code true} immediately so Full users never trigger the ZipFile probe.
 */
@Environment(EnvType.CLIENT)
public final class LiteIntegrityGuard {

    /**
     * The protected access-gate classes. Every entry listed here must remain in
     * the shipped LITE jar for the gate to be intact. If any of them is absent or
     * zero-length, the jar has been rewritten.
     */
    private static final String[] PROTECTED_CLASSES = {
        "dev/obsalio/client/access/MembershipCheck.class",
        "dev/obsalio/client/access/LiteAccessGateScreen.class",
        "dev/obsalio/client/access/LiteAccountBadge.class",
        "dev/obsalio/client/mixin/MinecraftMixin.class"
    };

    private static final long CHECK_INTERVAL_MS = 30_000L; // 30s
    private static volatile long lastCheckAt = 0L;
    private static volatile boolean lastCheckOk = true;
    private static final AtomicBoolean checkInFlight = new AtomicBoolean(false);

    private LiteIntegrityGuard() {}

    /**
     * Returns {@code true} if the Lite access gate appears intact.
     * Runs the jar probe at most once per CHECK_INTERVAL_MS; all other calls
     * return the cached result. Non-Lite installs always return {@code true}.
     *
     * <p>The actual probe is dispatched to a background thread so the UI/render
     * thread never blocks on file IO. The cached result is updated asynchronously;
     * the caller sees the last completed result, which starts as {@code true}.
     * A failed probe flips it to {@code false} so the next gated action is blocked.
     */
    public static boolean verify() {
        if (!FrostVariant.LITE) {
            return true;
        }
        long now = System.currentTimeMillis();
        if (now - lastCheckAt >= CHECK_INTERVAL_MS
                && checkInFlight.compareAndSet(false, true)) {
            lastCheckAt = now;
            Thread t = new Thread(() -> {
                try {
                    boolean ok = allProtectedClassesPresent();
                    if (!ok) {
                        // Logged on the background thread; the result is cached
                        // and surfaced to the caller on the next verify() call.
                        ObsaLio.LOGGER.warn("Lite integrity check failed - the mod jar has been modified");
                    }
                    lastCheckOk = ok;
                } finally {
                    checkInFlight.set(false);
                }
            }, "ObsaLio-Lite-Integrity");
            t.setDaemon(true);
            t.start();
        }
        return lastCheckOk;
    }

    /** True if the most recent completed integrity check passed. */
    public static boolean lastCheckPassed() {
        return lastCheckOk;
    }

    private static boolean allProtectedClassesPresent() {
        Path jar = locateOwnJar();
        if (jar == null) {
            // Can't find our own jar on disk: treat as failed.
            return false;
        }
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            for (String entry : PROTECTED_CLASSES) {
                ZipEntry e = zip.getEntry(entry);
                if (e == null || e.getSize() == 0) {
                    ObsaLio.LOGGER.warn("Lite integrity check: missing or empty {}", entry);
                    return false;
                }
            }
            return true;
        } catch (IOException | RuntimeException t) {
            // A read error counts as a failed check.
            ObsaLio.LOGGER.warn("Lite integrity check: could not read own jar", t);
            return false;
        }
    }

    private static Path locateOwnJar() {
        return FabricLoader.getInstance().getModContainer("obsalio")
            .map(ModContainer::getOrigin)
            .filter(origin -> !origin.getPaths().isEmpty())
            .map(origin -> origin.getPaths().get(0))
            .filter(p -> Files.isRegularFile(p))
            .orElse(null);
    }
}
