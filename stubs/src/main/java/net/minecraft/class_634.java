// Stand-in for the game's client play connection (ClientPacketListener, intermediary class_634):
// the online players are those of the server it is connected to.
package net.minecraft;

import java.util.Collection;

import net.minecraft.server.MinecraftServer;

public class class_634 {

    public final MinecraftServer server;

    public class_634(MinecraftServer server) {
        this.server = server;
    }

    public Collection<class_640> method_2880() {
        return server.method_3760().method_14571().stream().map(p -> new class_640(p.profile)).toList();
    }
}
