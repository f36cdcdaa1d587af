// Stand-in for the game's basic stream codecs (ByteBufCodecs, intermediary class_9135).
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

public final class class_9135 {

    public static final class_9139<ByteBuf, Boolean> field_48547 = new class_9139<>() {
        @Override
        public Boolean decode(ByteBuf buf) {
            return buf.readBoolean();
        }

        @Override
        public void encode(ByteBuf buf, Boolean value) {
            buf.writeBoolean(value);
        }
    };

    private class_9135() {
    }

    /** A list: its length as a VarInt, then each element. */
    public static <B extends ByteBuf, V> class_9139.Operation<B, V, List<V>> method_56363() {
        return element -> new class_9139<>() {
            @Override
            public List<V> decode(B buf) {
                int size = readVarInt(buf);
                // Sized straight from the count read here; the game's list codec caps the initial
                // capacity at 65536.
                List<V> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) list.add(element.decode(buf));
                return list;
            }

            @Override
            public void encode(B buf, List<V> list) {
                writeVarInt(buf, list.size());
                list.forEach(v -> element.encode(buf, v));
            }
        };
    }

    static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("VarInt too big");
    }

    static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }
}
