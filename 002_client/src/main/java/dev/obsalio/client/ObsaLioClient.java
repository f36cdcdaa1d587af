package dev.obsalio.client;

import dev.obsalio.HelloPayload;
import dev.obsalio.UsersPayload;
import dev.obsalio.client.discord.DiscordRPC;
import dev.obsalio.client.review.ReviewPrompt;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ServerboundPlayChannelEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

public class ObsaLioClient implements ClientModInitializer {
    private static boolean helloSent = false;

    private int tickCounter = 0;

    @Override
    public void onInitializeClient() {
        DefaultVideoSettings.applyOnce();
        BrandingGuard.ensurePresent();

        HeartbeatReporter.start();

        ClientPlayNetworking.registerGlobalReceiver(UsersPayload.TYPE,
            (payload, context) -> FrostUsers.setServerList(payload.users()));

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Reset per connection so each new server receives its own hello, and the user list
            // from the previous server is dropped.
            helloSent = false;
            FrostUsers.clear();
            trySendHello();
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Clearing here too stops a stale user list from surviving into the main menu.
            helloSent = false;
            FrostUsers.clear();
        });

        ServerboundPlayChannelEvents.REGISTER.register((handler, sender, client, channels) -> {
            // Servers may register channels after the join event, so this is the second chance to
            // send the hello once the channel is known.
            if (channels.contains(HelloPayload.TYPE.id())) {
                trySendHello();
            }
        });

        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            // Apply the window title and icon once the client has started.
            WindowTweaks.applyTitle(client);
            WindowTweaks.applyIcon(client);
            DiscordRPC.start();
        });

        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> DiscordRPC.shutdown());

        // Every 20 ticks, re-assert the title/icon.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            ReviewPrompt.tick();
            // At about 20 ticks per second this runs roughly once a second, which sets how often
            // the presence and window tweaks are refreshed.
            if (++tickCounter >= 20) {
                tickCounter = 0;
                WindowTweaks.reassertPeriodically(client);
                // Update the Discord Rich Presence on the same 20-tick cycle.
                DiscordRPC.setStatus(computeStatus(client), "Minecraft " + WindowTweaks.gameVersion());
            }
        });
    }

    /**
     * Pick a friendly Discord status string based on where the player is right
     * now.
     */
    private static String computeStatus(Minecraft client) {
        if (client.level != null) {
            ServerData server = client.getCurrentServer();
            // A level with no server data is treated as singleplayer, and a null ip falls back to
            // the same text.
            if (server != null && server.ip != null) {
                return "Playing on " + server.ip;
            }
            return "Playing singleplayer";
        }
        return "In main menu";
    }

    private static void trySendHello() {
        // canSend is false until the server has registered the hello channel, so a send attempted
        // on join may be skipped and retried from the channel-registration event; the flag keeps
        // it to one send per connection.
        if (!helloSent && ClientPlayNetworking.canSend(HelloPayload.TYPE)) {
            ClientPlayNetworking.send(HelloPayload.INSTANCE);
            helloSent = true;
        }
    }
}
