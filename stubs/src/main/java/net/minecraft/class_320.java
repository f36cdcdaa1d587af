// Stand-in for the game's signed-in user (User, intermediary class_320).
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_320 {

    public final GameProfile profile;

    public class_320(String name) {
        this.profile = new GameProfile(offlineId(name), name);
    }

    /** The id an offline-mode game gives a name. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String method_1676() {
        return profile.name();
    }
}
