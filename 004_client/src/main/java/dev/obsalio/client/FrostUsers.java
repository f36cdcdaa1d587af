package dev.obsalio.client;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Tracks which players on the current server are also running ObsaLio,
 * as reported by the server. Used to render a small badge icon in front of
 * their names.
 */
@Environment(EnvType.CLIENT)
public final class FrostUsers {
    /** UUIDs of every player the server has declared a ObsaLio user. */
    private static final Set<UUID> SERVER_LIST = ConcurrentHashMap.newKeySet();

    // A private-use-area codepoint rendered with the "icons" font, followed by a space.
    private static final class_2561 BADGE = class_2561.method_43473()
            .method_10852(class_2561.method_43470("\uE000")
                    .method_27694(style -> style.method_27704(new class_11719.class_11721(
                            class_2960.method_60655("obsalio", "icons")))))
            .method_10852(class_2561.method_43470(" ")); // trailing space so the badge doesn't butt up against the name

    private FrostUsers() {
    }

    /**
     * Replaces the entire known set of ObsaLio users with {@code users}.
     */
    public static void setServerList(Collection<UUID> users) {
        // The set is cleared before adding the new users, so a reader on another thread can
        // briefly see an empty or partial set; each call still replaces the whole list.
        SERVER_LIST.clear();
        SERVER_LIST.addAll(users);
    }

    /**
     * Wipes the known set.
     */
    public static void clear() {
        SERVER_LIST.clear();
    }

    /**
     * Whether {@code uuid} should be treated as a ObsaLio user. Also
     * returns {@code true} for the local player, so callers can use this
     * to decide "render the badge for this player" without special-casing
     * the local-player UUID everywhere.
     */
    public static boolean hasMod(UUID uuid) {
        // A null UUID means no badge; this keeps null from reaching the set lookup.
        if (uuid == null) {
            return false;
        }
        if (SERVER_LIST.contains(uuid)) {
            return true;
        }
        // The local player counts as a user even if the server list leaves them out. It reads
        // false while no player exists, for example on the title screen.
        class_746 player = class_310.method_1551().field_1724;
        return player != null && uuid.equals(player.method_5667());
    }

    /**
     * Returns {@code name} with the ObsaLio badge prepended if
     * {@link #hasMod(java.util.UUID) hasMod(uuid)} is true for {@code uuid};
     * otherwise returns {@code name} untouched.
     *
     * <p>The base text's style is preserved; we just prepend a formatted span.
     */
    public static class_2561 decorate(UUID uuid, class_2561 name) {
        // Returning the same instance lets callers detect "no badge" by reference comparison.
        if (!hasMod(uuid)) {
            return name;
        }
        // Wraps the badge and the name in a fresh empty parent, so the shared badge is never
        // changed and the name keeps its own style.
        return class_2561.method_43473().method_10852(BADGE).method_10852(name);
    }
}
