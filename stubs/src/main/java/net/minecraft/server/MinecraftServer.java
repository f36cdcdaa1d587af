// Stand-in for the game's server (MinecraftServer), run in-process by the stand-in game.
package net.minecraft.server;

import net.minecraft.class_3324;

public class MinecraftServer {

    private final class_3324 players = new class_3324();

    public class_3324 method_3760() {
        return players;
    }
}
