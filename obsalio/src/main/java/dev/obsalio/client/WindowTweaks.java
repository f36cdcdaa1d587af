package dev.obsalio.client;

import dev.obsalio.ObsaLio;
import dev.obsalio.FrostVariant;

import java.awt.Taskbar;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWImage;
import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryUtil;

/**
 * Window-level polish:
 *  - stable "Frost Client ..." window title,
 *  - the multi-resolution window + taskbar icon (GLFW on Windows/Linux; the dock
 *    via java.awt.Taskbar or the Objective-C bridge on macOS instead),
 *  - periodic macOS dock-icon refresh.
 */
@Environment(EnvType.CLIENT)
public final class WindowTweaks {

    /**
     * Sizes in pixels. Each maps to assets/obsalio/window_icon_<size>.png, and a size that is
     * missing or cannot be decoded is skipped.
     */
    private static final int[] ICON_SIZES = {16, 32, 48};

    /** Built once on first use. Resolved lazily (not at class-load) so the
     *  mod container is already loaded when {@link #applyTitle(class_310)} runs. */
    private static String title;

    private WindowTweaks() {}

    /** Minecraft game version read from the Minecraft mod container. "" if unavailable. */
    public static String gameVersion() {
        return FabricLoader.getInstance()
            .getModContainer("minecraft")
            .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
            .orElse("");
    }

    /** The stable "Frost Client <version>" window title, cached after first use. */
    public static String frostTitle() {
        // Not synchronized; two threads racing here would both build the same string.
        if (title == null) {
            // Append " Lite" on the LITE build so it's obvious from the window
            // title which variant is running. trim() collapses the trailing space
            // when the game-version mod container isn't found (gameVersion() == "").
            title = ("Frost Client " + gameVersion() + (FrostVariant.LITE ? " Lite" : "")).trim();
        }
        return title;
    }

    /** Applies the fixed title. */
    public static void applyTitle(class_310 client) {
        // Throwable is caught, so even an Error from the window layer only logs.
        try {
            if (client.method_22683() != null) {
                client.method_22683().method_24286(frostTitle());
            }
        } catch (Throwable t) {
            ObsaLio.LOGGER.warn("Could not set window title", t);
        }
    }

    /** Applies the icon. */
    public static void applyIcon(class_310 client) {
        // On macOS no GLFW window icon is set at all.
        if (isMacOS()) {
            // macOS: set the dock icon instead of a GLFW window icon.
            applyDockIcon();
            return;
        }

        // Windows / Linux: GLFW window (and taskbar) icon from the PNGs.
        List<ByteBuffer> files = new ArrayList<>();
        List<ByteBuffer> images = new ArrayList<>();
        // malloc leaves the entries uninitialized and only the first count are filled. Closing the
        // buffer frees the struct array.
        try (GLFWImage.Buffer icons = GLFWImage.malloc(ICON_SIZES.length)) {
            int count = 0;
            for (int size : ICON_SIZES) {
                ByteBuffer file = readResource("assets/obsalio/window_icon_" + size + ".png");
                if (file == null) continue;
                files.add(file);

                int[] w = new int[1], h = new int[1], channels = new int[1];
                // The last argument 4 forces RGBA output, which GLFW requires, whatever the PNG
                // holds. channels receives the file's own count.
                ByteBuffer pixels = STBImage.stbi_load_from_memory(file, w, h, channels, 4);
                if (pixels == null) {
                    ObsaLio.LOGGER.warn("Could not decode window icon {}px: {}", size, STBImage.stbi_failure_reason());
                    continue;
                }
                images.add(pixels);

                // Indexed by count, not by position in ICON_SIZES, so the filled entries stay
                // contiguous when a size is skipped.
                GLFWImage icon = icons.get(count);
                icon.width(w[0]);
                icon.height(h[0]);
                icon.pixels(pixels);
                count++;
            }
            // The finally block still frees any buffers read before this return.
            if (count == 0) return;

            // setWindowIcon expects a limited-view sub-buffer over the filled entries.
            icons.position(0);
            icons.limit(count);
            long window = client.method_22683().method_4490();
            // GLFW copies the pixel data before returning, so freeing the buffers in finally right
            // after is allowed.
            GLFW.glfwSetWindowIcon(window, icons);
        } catch (Throwable t) {
            ObsaLio.LOGGER.warn("Could not set window icon", t);
        } finally {
            images.forEach(STBImage::stbi_image_free); // decoded pixel buffers
            files.forEach(MemoryUtil::memFree);        // raw PNG input buffers
        }
    }

    /**
     * Re-asserts the macOS dock icon. The icon image is cached, so this is cheap.
     */
    public static void reassertPeriodically(class_310 client) {
        // Does nothing on other systems.
        if (isMacOS()) {
            applyDockIcon();
        }
    }

    private static boolean isMacOS() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");
    }

    // Cached macOS dock image.
    private static BufferedImage dockIconImage;
    private static String dockIconTempFile; // extracted jar resource, for the ObjC path
    /**
     * One latch covers all warnOnce messages, so after the first warning, later different warnings
     * are suppressed too.
     */
    private static boolean dockIconWarned; // warn-once latch
    private static boolean dockIconLoggedOnce; // success-once latch (suppresses re-assert log spam)
    /**
     * Once set, no Objective-C attempt is made for the rest of the run.
     */
    private static boolean objcBridgeUnavailable; // bridge absent/failed — stop retrying

    /**
     * Set the macOS dock-tile icon. Prefers the {@code java.awt.Taskbar} image;
     * if the taskbar has no icon-image support, or setting it fails, falls back to
     * setting the application icon via the Objective-C bridge ({@code NSApplication}).
     */
    private static void applyDockIcon() {
        try {
            // If the Taskbar path throws, the Objective-C fallback runs on every call until the
            // bridge latch is set.
            if (Taskbar.isTaskbarSupported()) {
                Taskbar taskbar = Taskbar.getTaskbar();
                if (taskbar.isSupported(Taskbar.Feature.ICON_IMAGE)) {
                    taskbar.setIconImage(loadDockIconImage());
                    logOnce("macOS dock icon set via java.awt.Taskbar");
                    return;
                }
            }
            // No AWT Taskbar icon support → ObjC bridge.
            warnOnce("java.awt.Taskbar has no ICON_IMAGE support here (likely GLFW/-XstartOnFirstThread blocking AWT); using Objective-C bridge instead");
        } catch (Throwable t) {
            ObsaLio.LOGGER.warn("java.awt.Taskbar dock icon failed, falling back to Objective-C bridge", t);
        }
        applyDockIconViaObjC();
    }

    private static BufferedImage loadDockIconImage() throws IOException {
        if (dockIconImage == null) {
            try (InputStream in = WindowTweaks.class.getClassLoader()
                    .getResourceAsStream("assets/obsalio/dock_icon.png")) {
                if (in == null) {
                    throw new IOException("Missing dock icon resource");
                }
                dockIconImage = ImageIO.read(in);
            }
        }
        return dockIconImage;
    }

    /**
     * Set the macOS application icon through the Objective-C bridge
     * (ca.weblite.objc, reflection-driven):
     * {@code [NSApplication sharedApplication] setApplicationIconImage:[[NSImage alloc] initWithContentsOfFile:png]}.
     */
    private static void applyDockIconViaObjC() {
        if (objcBridgeUnavailable) {
            return; // already determined the bridge is absent/failed — don't re-try per cycle
        }
        try {
            String path = extractDockIconToTempFile();
            // An IO error during extraction also returns null, so it too disables the bridge for
            // the run.
            if (path == null) {
                objcBridgeUnavailable = true;
                return; // warned inside; resource missing is permanent
            }

            // Looked up by reflection, so the bridge is needed only at run time. Its absence lands
            // in the ClassNotFoundException branch.
            Class<?> clientCls = Class.forName("ca.weblite.objc.Client");
            Class<?> proxyCls = Class.forName("ca.weblite.objc.Proxy");
            Object client = clientCls.getMethod("getInstance").invoke(null);
            Method sendProxyOnClient = clientCls.getMethod("sendProxy", String.class, String.class, Object[].class);
            Method sendProxyOnProxy = proxyCls.getMethod("sendProxy", String.class, Object[].class);
            Method sendOnProxy = proxyCls.getMethod("send", String.class, Object[].class);

            // NSImage* image = [[NSImage alloc] initWithContentsOfFile:path]
            Object image = sendProxyOnProxy.invoke(
                    sendProxyOnClient.invoke(client, "NSImage", "alloc", new Object[0]),
                    "initWithContentsOfFile:", (Object) new Object[] { path });
            // [[NSApplication sharedApplication] setApplicationIconImage:image]
            Object app = sendProxyOnClient.invoke(client, "NSApplication", "sharedApplication", new Object[0]);
            // The array becomes the Object[] parameter of send, holding the image as its single
            // argument.
            sendOnProxy.invoke(app, "setApplicationIconImage:", (Object) new Object[] { image });
            logOnce("macOS dock icon set via Objective-C bridge (NSApplication)");
        } catch (ClassNotFoundException e) {
            objcBridgeUnavailable = true;
            warnOnce("ca.weblite.objc bridge not available, cannot set macOS dock icon");
        } catch (Throwable t) {
            // Any other failure also stops further attempts, even one that might not recur.
            objcBridgeUnavailable = true;
            ObsaLio.LOGGER.warn("Could not set macOS dock icon via Objective-C bridge", t);
        }
    }

    /** The Objective-C bridge needs a file path; extract the dock PNG out of the jar. */
    private static String extractDockIconToTempFile() {
        if (dockIconTempFile != null) {
            return dockIconTempFile;
        }
        try (InputStream in = WindowTweaks.class.getClassLoader()
                .getResourceAsStream("assets/obsalio/dock_icon.png")) {
            if (in == null) {
                warnOnce("Missing dock icon resource");
                return null;
            }
            Path tmp = Files.createTempFile("obsalio-dock-icon", ".png");
            // Registered before the copy, so the file is removed at JVM exit even if the copy
            // fails.
            tmp.toFile().deleteOnExit();
            // REPLACE_EXISTING is needed because createTempFile already made an empty file;
            // without it the copy throws FileAlreadyExistsException.
            Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
            dockIconTempFile = tmp.toAbsolutePath().toString();
            return dockIconTempFile;
        } catch (IOException e) {
            ObsaLio.LOGGER.warn("Could not extract dock icon to temp file", e);
            return null;
        }
    }

    private static void logOnce(String message) {
        if (!dockIconLoggedOnce) {
            dockIconLoggedOnce = true;
            ObsaLio.LOGGER.info(message);
        }
    }

    private static void warnOnce(String message) {
        if (!dockIconWarned) {
            dockIconWarned = true;
            ObsaLio.LOGGER.warn(message);
        }
    }

    private static ByteBuffer readResource(String path) {
        try (InputStream in = WindowTweaks.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                ObsaLio.LOGGER.warn("Missing window icon resource: {}", path);
                return null;
            }
            byte[] bytes = in.readAllBytes();
            // Off-heap memory, because STB reads only direct buffers; the caller must release it
            // with memFree. flip leaves position 0 and limit at the byte count.
            ByteBuffer buffer = MemoryUtil.memAlloc(bytes.length);
            buffer.put(bytes).flip();
            return buffer;
        } catch (IOException e) {
            ObsaLio.LOGGER.warn("Could not read window icon resource: {}", path, e);
            return null;
        }
    }
}
