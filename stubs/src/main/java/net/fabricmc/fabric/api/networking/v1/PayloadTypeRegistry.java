// Stand-in for Fabric API's payload type registry: the codec of each channel, one registry a direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {

    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry();

    private final Map<class_2960, class_9139<? super ByteBuf, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry() {
    }

    public static PayloadTypeRegistry playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry playS2C() {
        return S2C;
    }

    public <T extends class_8710> void register(class_8710.class_9154<T> type, class_9139<? super ByteBuf, T> codec) {
        if (codecs.putIfAbsent(type.comp_2242(), codec) != null) {
            throw new IllegalArgumentException("Payload type " + type.comp_2242() + " is already registered");
        }
    }

    /** The payload's bytes, written with its registered codec. */
    @SuppressWarnings("unchecked")
    public ByteBuf encode(class_8710 payload) {
        // Fabric's registry has no encode or decode; here the registered codec writes straight
        // into an unpooled buffer.
        class_2960 id = payload.method_56479().comp_2242();
        var codec = (class_9139<ByteBuf, class_8710>) codecs.get(id);
        if (codec == null) throw new IllegalStateException("No codec registered for " + id);
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, payload);
        return buf;
    }

    /** The payload read back from its bytes with the codec registered for its channel. */
    public class_8710 decode(class_2960 id, ByteBuf buf) {
        var codec = codecs.get(id);
        if (codec == null) throw new IllegalStateException("No codec registered for " + id);
        class_8710 payload = codec.decode(buf);
        // Leftover bytes after decoding make this throw.
        if (buf.isReadable()) throw new IllegalStateException(buf.readableBytes() + " bytes left over on " + id);
        return payload;
    }
}
