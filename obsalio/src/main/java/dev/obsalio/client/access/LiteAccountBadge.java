package dev.obsalio.client.access;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6381;
import net.minecraft.class_6382;

/**
 * Lite's account state and the logout control that lets a signed-in user
 * return to the access gate.
 */
@Environment(EnvType.CLIENT)
public final class LiteAccountBadge {

    private static final class_2960 LOGOUT_ICON =
        class_2960.method_60655("obsalio", "textures/gui/logout_icon.png");

    private static volatile boolean loggedIn;

    private LiteAccountBadge() {}

    /** Called by {@link LiteAccessGateScreen} once access is confirmed. */
    public static void setUser(MembershipCheck.Result result) {
        // Only a granted result sets the flag; a null or denied result leaves it unchanged and
        // never clears it.
        if (result != null && result.granted()) {
            loggedIn = true;
        }
    }

    /** Whether Lite is currently logged in with access granted. */
    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Order matters: the cached session is cleared before the gate resets, so the new gate's
     * checkCached cannot grant from the old session.
     */
    private static void logout() {
        loggedIn = false;
        MembershipCheck.clearCachedSession();
        LiteAccessGateScreen.resetForLogout();
        // Back to the gate for a fresh login.
        class_310.method_1551().method_1507(new LiteAccessGateScreen());
    }

    /** Builds the logout button pinned to the top-right corner. */
    public static class_339 createLogoutButton(int screenWidth) {
        int size = 24;
        int margin = 8;
        // Pinned 8 pixels from the top and right edges; on a 1280-wide screen, x is 1280 - 8 - 24
        // = 1248.
        int x = screenWidth - margin - size;
        return new LogoutButton(x, margin, size);
    }

    @Environment(EnvType.CLIENT)
    private static final class LogoutButton extends class_339 {
        LogoutButton(int x, int y, int size) {
            super(x, y, size, size, class_2561.method_43470("Logout"));
        }

        @Override
        protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
            int bg = method_25367() ? 0xFFC24444 : 0xFF9B3232; // hovered/focused, normal
            graphics.method_25294(method_46426(), method_46427(), method_46426() + method_25368(),
                method_46427() + method_25364(), bg);
            int icon = 16;
            // Centres the 16 pixel icon in the 24 pixel button, giving a 4 pixel inset on each
            // side.
            int iconX = method_46426() + (method_25368() - icon) / 2;
            int iconY = method_46427() + (method_25364() - icon) / 2;
            graphics.method_25290(class_10799.field_56883, LOGOUT_ICON, iconX, iconY,
                0.0F, 0.0F, icon, icon, icon, icon);
        }

        @Override
        public void method_25348(class_11909 event, boolean doubled) {
            // Logout runs on any click, including a double click.
            logout();
        }

        @Override
        protected void method_47399(class_6382 output) {
            output.method_37034(class_6381.field_33788, method_25369());
        }
    }
}
