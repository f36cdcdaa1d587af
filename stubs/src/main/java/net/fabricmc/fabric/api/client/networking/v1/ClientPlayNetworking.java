// Stand-in for Fabric API's client play networking: receivers by channel, and sending a payload to
// the server as bytes.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {

    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    // While connected: the channels the server has receivers for, and where sent bytes go.
    public static volatile Set<class_2960> serverChannels = Set.of();
    public static volatile BiConsumer<class_2960, ByteBuf> server;

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** The channels this client has receivers for. */
    public static Set<class_2960> channels() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    public static boolean canSend(class_8710.class_9154<?> type) {
        return server != null && serverChannels.contains(type.comp_2242());
    }

    public static void send(class_8710 payload) {
        BiConsumer<class_2960, ByteBuf> target = server;
        if (target == null) throw new IllegalStateException("Not connected");
        target.accept(payload.method_56479().comp_2242(), PayloadTypeRegistry.playC2S().encode(payload));
    }

    /** Bytes from the server: decoded with the registered codec and handed to the receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(class_2960 id, ByteBuf bytes) {
        var handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
        if (handler == null) return;
        // The handler runs on the calling thread here, whereas Fabric runs play payload handlers
        // on the client thread.
        handler.receive(PayloadTypeRegistry.playS2C().decode(id, bytes), new Context(class_310.method_1551()));
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {
    }
}
