// The stand-in game's start and console: runs the mods' entrypoints, starts the client, then reads
// one command a line from standard input and prints what the game then shows.
package stubs.game;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_340;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_5498;

public final class Game {

    private final class_310 client;
    private World world;

    private Game(class_310 client) {
        this.client = client;
    }

    public static void main(Path gameDir, String username, List<Path> mods) throws Exception {
        FabricLoader loader = FabricLoader.load(gameDir, mods, class_310.VERSION);
        class_310 client = new class_310(gameDir, username);
        for (String kind : List.of("main", "client")) {
            for (JsonObject mod : loader.descriptors) {
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(kind)) continue;
                for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
                    Object entrypoint = Class.forName(name.getAsString(), true, Game.class.getClassLoader())
                            .getDeclaredConstructor().newInstance();
                    if (kind.equals("main")) ((ModInitializer) entrypoint).onInitialize();
                    else ((ClientModInitializer) entrypoint).onInitializeClient();
                }
            }
        }
        client.start();
        System.out.println("game started as " + username + ", screen: " + screenName(client.field_1755));
        new Game(client).console();
    }

    private void console() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("> ready");
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            try {
                run(line.split(" ", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "");
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            System.out.println("> ready");
        }
        client.method_1592();
    }

    private void run(String command, String arg) {
        switch (command) {
            case "tick" -> {
                int n = arg.isEmpty() ? 1 : Integer.parseInt(arg);
                for (int i = 0; i < n; i++) client.method_1523(true);
                System.out.println("ticked " + n + ", screen: " + screenName(client.field_1755));
            }
            case "fps" -> {
                client.measuredFps = Integer.parseInt(arg);
                client.method_1523(false);
                client.measuredFps = 60;
                System.out.println("fps: " + class_310.shownFps());
            }
            case "maxfps" -> client.field_1690.method_42524().set(Integer.parseInt(arg));
            case "refresh" -> client.method_22683().setRefreshRate(Integer.parseInt(arg));
            case "perspective" -> client.field_1690.perspective = arg.equals("first") ? class_5498.FIRST_PERSON : class_5498.THIRD_PERSON_BACK;
            case "screen" -> {
                client.method_1507(switch (arg) {
                    case "title" -> new class_442();
                    case "multiplayer" -> new class_500();
                    case "pause" -> new class_433();
                    case "none" -> null;
                    default -> throw new IllegalArgumentException("no screen " + arg);
                });
                System.out.println("screen: " + screenName(client.field_1755));
            }
            case "show" -> show();
            case "click" -> {
                class_437 screen = client.field_1755;
                class_339 widget = screen == null ? null : screen.widgets.stream()
                        .filter(w -> w.method_25369().getString().equals(arg)).findFirst().orElse(null);
                if (widget == null) {
                    System.out.println("no widget " + arg + " on screen " + screenName(screen));
                    return;
                }
                widget.method_25348(new class_11909(widget.method_46426() + 1, widget.method_46427() + 1, 0), false);
                // The game draws a frame right after it handles input; so does the stand-in.
                client.method_1523(false);
                System.out.println("clicked " + arg + ", screen: " + screenName(client.field_1755));
            }
            case "overlay" -> {
                class_332 graphics = new class_332();
                new class_340().method_51745(graphics, new ArrayList<>(Arrays.asList(arg.split("\\|", -1))), true);
                graphics.drawn.forEach(d -> System.out.println("overlay " + d));
            }
            case "title" -> System.out.println("title: " + client.method_22683().title());
            case "quit" -> client.method_1592();
            case "join", "singleplayer" -> {
                if (world != null) world.disconnect();
                world = new World(client, command.equals("join") ? arg : null);
            }
            case "player", "leave", "disconnect", "tab", "names", "nametags" -> {
                if (world == null) {
                    System.out.println("not connected");
                    return;
                }
                world.run(command, arg);
                if (command.equals("disconnect")) world = null;
            }
            default -> System.out.println("unknown command " + command);
        }
    }

    private void show() {
        class_437 screen = client.field_1755;
        System.out.println("screen: " + screenName(screen));
        if (screen == null) return;
        class_332 graphics = new class_332();
        screen.method_25394(graphics, 0, 0, 0);
        graphics.drawn.forEach(d -> System.out.println("  " + d));
        client.field_1755.widgets.forEach(w -> System.out.println("  " + w));
    }

    static String screenName(class_437 screen) {
        return screen == null ? "none" : screen.name();
    }
}
