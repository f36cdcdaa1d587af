package dev.obsalio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server and common initializer. Tracks which connected players have sent Hello and keeps every
 * client that can receive the users channel updated with that list.
 */
public class ObsaLio implements ModInitializer {

    public static final String MOD_ID = "obsalio";
    public static final Logger LOGGER = LoggerFactory.getLogger("ObsaLio");

    // Server-side set of players who have the mod (full or Lite) and have sent a Hello packet.
    // Replicated to every connected client so they can show a badge next to the player's name.
    private static final Set<UUID> MODDED_PLAYERS = ConcurrentHashMap.newKeySet();

    // Subset of MODDED_PLAYERS who are running Frost Client Lite.
    private static final Set<UUID> LITE_PLAYERS = ConcurrentHashMap.newKeySet();

    // Leftover jar filenames from before the mod file was renamed; deleted from mods/ on startup.
    private static final String[] LEGACY_JAR_NAMES = {
            "ObsaLio Core.jar",
            "FrostCore.jar"
    };
    private static final String[] LEGACY_JAR_PREFIXES = {"obsalio-", "frostcore-"};

    @Override
    public void onInitialize() {
        // Runs before any networking registration, so a failed delete only logs and never stops
        // the mod from loading.
        removeLegacyJars();

        // Both payload types must be registered before the receiver below is added and before any
        // packet of that type is sent or decoded.
        PayloadTypeRegistry.playC2S().register(HelloPayload.TYPE, HelloPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(UsersPayload.TYPE, UsersPayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(HelloPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            UUID uuid = player.method_5667();
            // add returns false for a player already in the set, which tells a first Hello apart
            // from a repeated one.
            boolean isNew = MODDED_PLAYERS.add(uuid);
            // The Lite flag follows the latest Hello, so a player who switches variant without
            // reconnecting is reclassified.
            if (payload.lite()) LITE_PLAYERS.add(uuid);
            else LITE_PLAYERS.remove(uuid);
            // Only a new player changes the set that others see, so only then is the list sent to
            // everyone.
            if (isNew) {
                broadcastUsers(context.server());
            } else {
                // Repeated Hello from a known player - just send the current snapshot to the sender
                ServerPlayNetworking.send(player, currentUsersPayload());
            }
        });

        // Lite entry is removed unconditionally, but a broadcast happens only if the player had
        // actually sent Hello.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID uuid = handler.field_14140.method_5667();
            LITE_PLAYERS.remove(uuid);
            if (MODDED_PLAYERS.remove(uuid)) {
                broadcastUsers(server);
            }
        });

        // Clears both sets so a later server start in the same process, such as a new integrated
        // world, does not begin with stale players.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            MODDED_PLAYERS.clear();
            LITE_PLAYERS.clear();
        });
    }

    // Deletes leftover jars from earlier file names, skipping the frostcore-<mc version>.jar name
    // this mod is installed as.
    private static void removeLegacyJars() {
        // Resolved against the game directory, so this acts on the same mods/ folder the loader
        // reads.
        Path modsDir = FabricLoader.getInstance().getGameDir().resolve("mods");

        for (String name : LEGACY_JAR_NAMES) {
            deleteIfExists(modsDir, name);
        }

        // Empty when the minecraft container is absent; the candidates then become
        // "obsalio-.jar" and "frostcore-.jar".
        String mc = currentMcVersion();
        String currentName = "frostcore-" + mc + ".jar";
        for (String prefix : LEGACY_JAR_PREFIXES) {
            String candidate = prefix + mc + ".jar";
            // Skips the name this mod is installed as. With version 1.21.1, "frostcore-1.21.1.jar"
            // is kept and "obsalio-1.21.1.jar" is deleted.
            if (!candidate.equals(currentName)) {
                deleteIfExists(modsDir, candidate);
            }
        }
    }

    private static String currentMcVersion() {
        return FabricLoader.getInstance().getModContainer("minecraft")
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                .orElse("");
    }

    /**
     * Never throws. A missing file is silent, a removed one logs info, and any IO or runtime error
     * logs a warning.
     */
    private static void deleteIfExists(Path modsDir, String name) {
        try {
            if (Files.deleteIfExists(modsDir.resolve(name))) {
                LOGGER.info("Removed leftover {} (mod file was renamed)", name);
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Could not remove leftover {}", name, e);
        }
    }

    /**
     * Takes a copy of each set at call time, so later changes to the sets do not alter a payload
     * already built.
     */
    private static UsersPayload currentUsersPayload() {
        return new UsersPayload(List.copyOf(MODDED_PLAYERS), List.copyOf(LITE_PLAYERS));
    }

    /**
     * Sends one shared snapshot to each player, skipping clients that have not registered the
     * users channel.
     */
    private static void broadcastUsers(MinecraftServer server) {
        UsersPayload payload = currentUsersPayload();
        for (class_3222 player : server.method_3760().method_14571()) {
            if (ServerPlayNetworking.canSend(player, UsersPayload.TYPE)) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }
}
