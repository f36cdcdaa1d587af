package dev.obsalio.client;

import dev.obsalio.FrostVariant;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11719;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Client-side copy of the server's modded-player list, used to add name badges.
 */
@Environment(EnvType.CLIENT)
public final class FrostUsers {

    // Players the server reported as running Frost Client
    private static final Set<UUID> SERVER_LIST = ConcurrentHashMap.newKeySet();
    // Subset of SERVER_LIST running Frost Client Lite
    private static final Set<UUID> LITE_SERVER_LIST = ConcurrentHashMap.newKeySet();

    // Badges are glyphs of the obsalio:icons font.
    private static final class_2561 BADGE = badge("\uE000");

    private static final class_2561 BADGE_LITE = badge("\uE001");

    /** The given glyph in the obsalio:icons font, followed by a space. */
    private static class_2561 badge(String codepoint) {
        return class_2561.method_43473()
                .method_10852(class_2561.method_43470(codepoint)
                        .method_27694(s -> s.method_27704(new class_11719.class_11721(
                                class_2960.method_60655("obsalio", "icons")))))
                .method_10852(class_2561.method_43470(" "));
    }

    private FrostUsers() {
    }

    /**
     * Not atomic across the two sets. A reader may briefly see an empty or partly filled list
     * between clear and addAll.
     */
    public static void setServerList(Collection<UUID> users, Collection<UUID> liteUsers) {
        SERVER_LIST.clear();
        SERVER_LIST.addAll(users);
        LITE_SERVER_LIST.clear();
        LITE_SERVER_LIST.addAll(liteUsers);
    }

    public static void clear() {
        SERVER_LIST.clear();
        LITE_SERVER_LIST.clear();
    }

    /**
     * The local player always counts as modded, even before or without any server list.
     */
    public static boolean hasMod(UUID uuid) {
        if (uuid == null) return false;
        if (SERVER_LIST.contains(uuid)) return true;
        return isLocalPlayer(uuid);
    }

    /**
     * True if {@code uuid} runs Frost Client Lite. The local player counts as Lite on Lite builds.
     */
    public static boolean isLite(UUID uuid) {
        if (uuid == null) return false;
        if (LITE_SERVER_LIST.contains(uuid)) return true;
        // The local player counts as Lite from the build flag, regardless of what the server sent.
        return isLocalPlayer(uuid) && FrostVariant.LITE;
    }

    private static boolean isLocalPlayer(UUID uuid) {
        class_746 player = class_310.method_1551().field_1724;
        return player != null && uuid.equals(player.method_5667());
    }

    /**
     * Prepends a badge to a player's display name if they run Frost Client.
     * Full builds get the Frost badge; Frost Client Lite users get the Lite badge and a
     * light-purple name.
     */
    public static class_2561 decorate(UUID uuid, class_2561 name) {
        // Lite is checked first, so a Lite player gets only the Lite badge, never both.
        if (isLite(uuid)) {
            return class_2561.method_43473()
                    .method_10852(BADGE_LITE)
                    .method_10852(name.method_27661().method_27692(class_124.field_1076));
        }
        // Unmodded players get the original name object back unchanged.
        if (!hasMod(uuid)) return name;
        return class_2561.method_43473()
                .method_10852(BADGE)
                .method_10852(name);
    }

}
