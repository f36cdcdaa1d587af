// Stand-in for the game client (Minecraft, intermediary class_310): start-up, screens, frames and
// ticks, and the connection to the in-process server.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {

    public static final String VERSION = "1.21.10";

    private static class_310 instance;
    // The frame rate the game shows, taken from the frame timer at the end of each frame.
    private static int field_1738;

    public final Path gameDir;
    public class_746 field_1724;
    public class_437 field_1755;
    public class_638 field_1687;
    public class_315 field_1690;
    public final class_327 field_1772 = new class_327();
    private final class_320 user;
    private final class_1041 window = new class_1041();
    public class_642 currentServer;
    public class_634 connection;
    // What the frame timer measures for the next frame.
    public int measuredFps = 60;

    public class_310(Path gameDir, String username) {
        instance = this;
        this.gameDir = gameDir;
        this.user = new class_320(username);
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** After the mods' entrypoints: options, window, title screen, CLIENT_STARTED. */
    public void start() throws IOException {
        field_1690 = new class_315(gameDir.resolve("options.txt"));
        window.open(method_24287());
        method_1507(new class_442());
        ClientLifecycleEvents.CLIENT_STARTED.listeners().forEach(l -> l.onClientStarted(this));
    }

    private String method_24287() {
        return "Minecraft " + VERSION;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        // Always uses 854x480, where the game passes the window's GUI-scaled size.
        if (screen != null) screen.init(this, 854, 480);
    }

    /** One frame: a tick when asked, the current screen rendered, the measured frame rate stored. */
    public void method_1523(boolean tick) {
        if (tick) ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(this));
        window.pollEvents();
        if (field_1755 != null) field_1755.method_25394(new class_332(), 0, 0, 0);
        field_1738 = measuredFps;
    }

    public static int shownFps() {
        return field_1738;
    }

    /**
     * Halts the JVM at once after CLIENT_STOPPING, unlike the game, which only ends its main loop.
     */
    public void method_1592() {
        ClientLifecycleEvents.CLIENT_STOPPING.listeners().forEach(l -> l.onClientStopping(this));
        System.out.println("game stopped");
        System.out.flush();
        System.err.flush();
        Runtime.getRuntime().halt(0);
    }

    public class_320 method_1548() {
        return user;
    }

    public class_642 method_1558() {
        return currentServer;
    }

    public class_634 method_1562() {
        return connection;
    }

    public class_1297 method_1560() {
        return field_1724;
    }

    public class_1041 method_22683() {
        return window;
    }
}
