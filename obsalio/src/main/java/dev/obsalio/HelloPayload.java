/*
 * Pairs the handshake record with its channel type and a stream codec; both are registered for
 * client-to-server play before the client may send it.
 */
package dev.obsalio;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client-to-server handshake on obsalio:hello. Its only field tells whether the sender runs
 * Lite.
 */
public record HelloPayload(boolean lite) implements class_8710 {

    public static final class_8710.class_9154<HelloPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("obsalio", "hello"));

    /**
     * Encodes only the flag: the boolean codec writes lite and decodes it back through the
     * canonical constructor.
     */
    public static final class_9139<ByteBuf, HelloPayload> CODEC =
            class_9135.field_48547.method_56432(HelloPayload::new, HelloPayload::lite);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
