// Stand-in for the game's local player (LocalPlayer, intermediary class_746).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {

    public class_746(GameProfile profile) {
        super(profile);
    }
}
