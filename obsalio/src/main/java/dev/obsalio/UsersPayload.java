/*
 * Bundles the user-list record with its channel type and stream codec; the server broadcasts it,
 * and each client replaces its whole badge list with the two lists it carries.
 */
package dev.obsalio;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server-to-client list on obsalio:users. liteUsers is sent as its own list and is expected to
 * be a subset of users.
 */
public record UsersPayload(List<UUID> users, List<UUID> liteUsers) implements class_8710 {

    public static final class_8710.class_9154<UsersPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("obsalio", "users"));

    /**
     * One list-of-UUID codec serves both fields.
     */
    private static final class_9139<ByteBuf, List<UUID>> UUID_LIST_CODEC =
            class_4844.field_48453.method_56433(class_9135.method_56363());

    /**
     * users is written before liteUsers and read back in that order into the constructor, so
     * sender and receiver must share this order.
     */
    public static final class_9139<ByteBuf, UsersPayload> CODEC =
            class_9139.method_56435(
                    UUID_LIST_CODEC, UsersPayload::users,
                    UUID_LIST_CODEC, UsersPayload::liteUsers,
                    UsersPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
