// The stand-in game's in-process server and the client's connection to it: the local player and
// simulated other players, whose payloads cross as bytes.
package stubs.game;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.C2SPlayChannelEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_11689;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_355;
import net.minecraft.class_442;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_922;
import net.minecraft.server.MinecraftServer;

import org.joml.Matrix4f;

final class World {

    // The channel a modded client announces itself on.
    private static final class_2960 HELLO = class_2960.method_60655("obsalio", "hello");

    private final class_310 client;
    private final MinecraftServer server = new MinecraftServer();
    private final class_3222 local;
    private final Map<String, class_3222> others = new LinkedHashMap<>();

    World(class_310 client, String address) {
        this.client = client;
        GameProfile profile = client.method_1548().profile;
        local = new class_3222(profile, ClientPlayNetworking.channels(), ClientPlayNetworking::receive);
        server.method_3760().method_14571().add(local);

        client.field_1687 = new class_638();
        client.field_1724 = new class_746(profile);
        client.field_1687.players.add(client.field_1724);
        client.currentServer = address == null ? null : new class_642(address);
        client.connection = new class_634(server);
        ClientPlayNetworking.serverChannels = ServerPlayNetworking.channels();
        ClientPlayNetworking.server = (id, bytes) -> ServerPlayNetworking.receive(server, local, id, bytes);
        client.method_1507(null);
        System.out.println("joined " + (address == null ? "singleplayer" : address) + " as " + profile.name());
        ClientPlayConnectionEvents.JOIN.listeners().forEach(l -> l.onPlayReady(client.connection, null, client));
        List<class_2960> channels = List.copyOf(ClientPlayNetworking.serverChannels);
        C2SPlayChannelEvents.REGISTER.listeners().forEach(l -> l.onChannelRegister(client.connection, null, client, channels));
    }

    void run(String command, String arg) {
        switch (command) {
            case "player" -> {
                String[] parts = arg.split(" ");
                player(parts[0], parts.length > 1 ? parts[1] : "vanilla");
            }
            case "leave" -> leave(arg);
            case "disconnect" -> disconnect();
            case "tab" -> client.connection.method_2880().forEach(e -> System.out.println("tab: " + new class_355().method_1918(e)));
            case "names" -> client.field_1687.players.forEach(p -> System.out.println("name: " + p.method_5476()));
            case "nametags" -> nametags();
            default -> throw new IllegalArgumentException(command);
        }
    }

    /** Another player joins, or (if online) its client says Hello again as that variant. */
    private void player(String name, String variant) {
        class_3222 player = others.get(name);
        boolean modded = !variant.equals("vanilla");
        if (player == null) {
            Set<class_2960> channels = modded ? ClientPlayNetworking.channels() : Set.of();
            player = new class_3222(new GameProfile(class_320.offlineId(name), name), channels,
                    (id, bytes) -> System.out.println(name + " <- " + id + " " + withNames(PayloadTypeRegistry.playS2C().decode(id, bytes))));
            others.put(name, player);
            server.method_3760().method_14571().add(player);
            client.field_1687.players.add(new class_1657(player.profile));
            System.out.println(name + " joined (" + variant + ")");
        }
        if (modded) {
            ByteBuf hello = Unpooled.buffer().writeBoolean(variant.equals("lite"));
            ServerPlayNetworking.receive(server, player, HELLO, hello);
        }
    }

    private void leave(String name) {
        class_3222 player = others.remove(name);
        if (player == null) {
            System.out.println("no player " + name);
            return;
        }
        server.method_3760().method_14571().remove(player);
        client.field_1687.players.removeIf(p -> p.method_5667().equals(player.method_5667()));
        System.out.println(name + " left");
        ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(new class_3244(player), server));
    }

    /** The local player leaves and the in-process server stops. */
    void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(client.connection, client));
        ClientPlayNetworking.server = null;
        ClientPlayNetworking.serverChannels = Set.of();
        server.method_3760().method_14571().remove(local);
        ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(new class_3244(local), server));
        List.copyOf(others.keySet()).forEach(this::leave);
        ServerLifecycleEvents.SERVER_STOPPED.listeners().forEach(l -> l.onServerStopped(server));
        client.field_1687 = null;
        client.field_1724 = null;
        client.connection = null;
        client.currentServer = null;
        System.out.println("disconnected, server stopped");
        client.method_1507(new class_442());
    }

    /** Each player's nametag as the game renders it: the visibility check, the storage, the draw. */
    private void nametags() {
        class_922 renderer = new class_922();
        class_11689.class_12050 storage = new class_11689.class_12050();
        for (class_1657 player : client.field_1687.players) {
            double distanceSq = player == client.field_1724 ? 0 : 16;
            if (renderer.method_4055(player, distanceSq)) {
                storage.method_74829(new Matrix4f(), 0, 0, player.method_5476(), false, 0xF000F0, distanceSq);
            } else {
                System.out.println("no nametag for " + player.profile.name());
            }
        }
        new class_11689().method_73014(storage, new net.minecraft.class_4597() { }, client.field_1772);
    }

    /** A payload as text, each online player's id shown as the name. */
    private String withNames(class_8710 payload) {
        String text = payload.toString();
        for (class_3222 p : server.method_3760().method_14571()) text = text.replace(p.method_5667().toString(), p.profile.name());
        return text;
    }
}
