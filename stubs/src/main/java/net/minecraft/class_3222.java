// Stand-in for the game's server-side player (ServerPlayer, intermediary class_3222), with the
// client end of its connection.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.ByteBuf;

import java.util.Set;
import java.util.function.BiConsumer;

public class class_3222 extends class_1657 {

    // Channels its client has receivers for, and where what the server sends it arrives.
    public final Set<class_2960> channels;
    public final BiConsumer<class_2960, ByteBuf> client;

    public class_3222(GameProfile profile, Set<class_2960> channels, BiConsumer<class_2960, ByteBuf> client) {
        super(profile);
        this.channels = channels;
        this.client = client;
    }
}
