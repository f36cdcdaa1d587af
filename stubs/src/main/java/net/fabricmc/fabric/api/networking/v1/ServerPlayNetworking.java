// Stand-in for Fabric API's server play networking: receivers by channel, and sending a payload to a
// player as bytes.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {

    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** The channels the server has receivers for. */
    public static Set<class_2960> channels() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return player.channels.contains(type.comp_2242());
    }

    public static void send(class_3222 player, class_8710 payload) {
        player.client.accept(payload.method_56479().comp_2242(), PayloadTypeRegistry.playS2C().encode(payload));
    }

    /** Bytes from a player's client: decoded with the registered codec and handed to the receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(MinecraftServer server, class_3222 player, class_2960 id, ByteBuf bytes) {
        var handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
        if (handler == null) return;
        // The handler runs on the calling thread here, whereas Fabric runs it on the server
        // thread.
        handler.receive(PayloadTypeRegistry.playC2S().decode(id, bytes), new Context(player, server));
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_3222 player, MinecraftServer server) {
    }
}
