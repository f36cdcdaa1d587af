// Stand-in for the game's player (Player, intermediary class_1657); also stands for a remote player
// in the client's level.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {

    public final GameProfile profile;

    public class_1657(GameProfile profile) {
        super(profile.id());
        this.profile = profile;
    }

    /** The display name: the profile name, as a text. */
    public class_2561 method_5476() {
        return class_2561.method_43470(profile.name());
    }
}
