/*
 * Draws a fixed-size clickable box labelled "Get LITE!" that opens a fixed web page when clicked.
 * Instances come only from createTopRight, which places the box from the screen width. Rendering
 * fills the box in one of two colours, chosen by method_25367(), and centres the label over it.
 * The static openBrowser tries java.awt.Desktop first, falls back to an OS command, and logs
 * failures instead of throwing them.
 */
package dev.obsalio.client;

import dev.obsalio.ObsaLio;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6381;
import net.minecraft.class_6382;

/**
 * Corner button that opens the lite-version info page in the user's default
 * browser.
 */
@Environment(EnvType.CLIENT)
public final class LiteUpsellButton extends class_339 {
    private static final String LITE_PAGE_URL = "https://client-site.example/lite";

    private static final int WIDTH = 100;
    private static final int HEIGHT = 20;
    private static final int MARGIN = 8;
    private static final int NORMAL_COLOR = 0xFFB845FF;
    private static final int HOVER_COLOR = 0xFFFF73FA;

    /**
     * Private, so the only way to get an instance is createTopRight.
     */
    private LiteUpsellButton(int x, int y) {
        super(x, y, WIDTH, HEIGHT, class_2561.method_43470("Get LITE!"));
    }

    /** Creates a button anchored to the top-right corner of a {@code screenWidth}-wide screen. */
    public static class_339 createTopRight(int screenWidth) {
        // With screenWidth 320 the box spans x 212 to 312, leaving MARGIN free on the right; a
        // screenWidth under 108 gives a negative x.
        return new LiteUpsellButton(screenWidth - MARGIN - WIDTH, MARGIN);
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int bg = this.method_25367() ? HOVER_COLOR : NORMAL_COLOR;

        graphics.method_25294(this.method_46426(), this.method_46427(),
                this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), bg);
        // The label is centred at x + width / 2, and (20 - 8) / 2 puts its top 6 pixels below the
        // box's top edge.
        graphics.method_25300(class_310.method_1551().field_1772, this.method_25369().getString(),
                this.method_46426() + this.method_25368() / 2, this.method_46427() + (this.method_25364() - 8) / 2, 0xFFFFFFFF);
    }

    @Override
    public void method_25348(class_11909 event, boolean doubled) {
        // The doubled flag is ignored, so every click, double clicks included, opens the page
        // again.
        openBrowser(LITE_PAGE_URL);
    }

    @Override
    protected void method_47399(class_6382 output) {
        output.method_37034(class_6381.field_33788, this.method_25369());
    }

    /**
     * Opens {@code url} in the default browser through {@code java.awt.Desktop},
     * falling back to a plain OS-specific command when no desktop integration
     * is available.
     */
    public static void openBrowser(String url) {
        try {
            if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();

                if (desktop.isSupported(Desktop.Action.BROWSE)) {
                    desktop.browse(URI.create(url));
                    // Returning here skips the fallback; when Desktop or BROWSE is unsupported,
                    // control falls through to the OS command without logging anything.
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
                // RuntimeException is caught too, so a malformed URL rejected by URI.create also
                // ends in the OS-command attempt.
                ObsaLio.LOGGER.warn("Desktop.browse() failed, falling back to OS command, URL: {}", url, e);
        }

        try {
            // A missing os.name becomes an empty string and so takes the xdg-open branch.
            String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
            ProcessBuilder pb;

            if (os.contains("mac")) {
                pb = new ProcessBuilder("open", url);
            } else if (os.contains("win")) {
                pb = new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url);
            } else {
                pb = new ProcessBuilder("xdg-open", url);
            }

            // The process is started but not awaited; only a launch failure, such as the command
            // not existing, reaches the catch below.
            pb.start();
        } catch (IOException e) {
            ObsaLio.LOGGER.warn("Could not open browser automatically, URL: {}", url, e);
        }
    }
}
