package dev.obsalio.client;

import dev.obsalio.FrostVariant;
import dev.obsalio.HelloPayload;
import dev.obsalio.UsersPayload;
import dev.obsalio.client.access.LiteAccessGateScreen;
import dev.obsalio.client.discordrpc.DiscordRPC;
import dev.obsalio.client.review.ReviewPrompt;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.C2SPlayChannelEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_642;

/**
 * Client initializer that handles the handshake, the modded-player list, Lite checks, window
 * tweaks, Discord status and the periodic reporter.
 */
@Environment(EnvType.CLIENT)
public class ObsaLioClient implements ClientModInitializer {

    // Set once Hello has been sent on the current connection. Reset on join and disconnect so the
    // next server gets a fresh handshake.
    private static boolean helloSent = false;

    /**
     * Instance counter, so it relies on a single instance receiving the tick callback.
     */
    private int tickCounter = 0;

    @Override
    public void onInitializeClient() {
        DefaultVideoSettings.applyOnce();
        // Ensure the "Frost Resources" required pack is present; restore if missing.
        BrandingGuard.ensurePresent();
        // Background worker that periodically reports version, username and current server.
        HeartbeatReporter.start();
        // Lite builds run the integrity check once at startup, before any callbacks are
        // registered.
        if (FrostVariant.LITE) LiteIntegrityGuard.verify();

        ClientPlayNetworking.registerGlobalReceiver(UsersPayload.TYPE, (payload, context) -> {
            // Lite builds re-check integrity and the access gate on every users packet.
            if (FrostVariant.LITE) {
                LiteIntegrityGuard.verify();
                LiteAccessGateScreen.reassert(context.client());
            }
            // Replaces the whole client list with each packet rather than merging.
            FrostUsers.setServerList(payload.users(), payload.liteUsers());
        });

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            if (FrostVariant.LITE) {
                LiteIntegrityGuard.verify();
                LiteAccessGateScreen.reassert(client);
            }
            // Reset before trySendHello, otherwise a flag left over from the previous server would
            // block the new handshake.
            helloSent = false;
            FrostUsers.clear();
            trySendHello();
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            helloSent = false;
            FrostUsers.clear();
        });

        // Also try to send Hello once the server registers the Hello channel.
        C2SPlayChannelEvents.REGISTER.register((handler, sender, client, channels) -> {
            if (channels.contains(HelloPayload.TYPE.comp_2242())) {
                trySendHello();
            }
        });

        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            WindowTweaks.applyTitle(client);
            WindowTweaks.applyIcon(client);
            DiscordRPC.start();
            // Lite builds show the gate right at startup, before any world is joined.
            if (FrostVariant.LITE) LiteAccessGateScreen.reassert(client);
        });

        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> DiscordRPC.shutdown());

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Ticked on every client tick, not only on the 20-tick interval below.
            ReviewPrompt.tick();
            // Lite integrity and access gate - re-asserted every client tick.
            if (FrostVariant.LITE) {
                LiteIntegrityGuard.verify();
                LiteAccessGateScreen.reassert(client);
            }
            // Actions below run once every 20 ticks. Counting starts at 1, so the first run is on
            // tick 20.
            if (++tickCounter < 20) return;
            tickCounter = 0;
            WindowTweaks.reassertPeriodically(client);
            DiscordRPC.setStatus(computeStatus(client), "Minecraft " + WindowTweaks.gameVersion());
        });

    }

    /**
     * A paused screen is checked before the server entry, so a paused multiplayer game reads "Game
     * paused".
     */
    private static String computeStatus(class_310 client) {
        class_437 screen = client.field_1755;

        if (client.field_1687 != null) {
            if (screen instanceof class_433) return "Game paused";
            class_642 server = client.method_1558();
            // A null server entry or a null field falls back to the singleplayer text.
            if (server != null && server.field_3761 != null) return "Playing on " + server.field_3761;
            return "Playing singleplayer";
        }

        if (screen instanceof class_500)
            return "Selecting server";
        return "In main menu";
    }

    /**
     * Sends at most once per connection. Both the JOIN and REGISTER paths call this, and the flag
     * makes the second call do nothing.
     */
    private static void trySendHello() {
        if (helloSent) return;
        if (!ClientPlayNetworking.canSend(HelloPayload.TYPE)) return;
        ClientPlayNetworking.send(new HelloPayload(FrostVariant.LITE));
        helloSent = true;
    }
}
