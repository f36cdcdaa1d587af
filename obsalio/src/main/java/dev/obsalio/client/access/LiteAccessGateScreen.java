package dev.obsalio.client.access;

import dev.obsalio.ObsaLio;
import dev.obsalio.client.LiteIntegrityGuard;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;

/**
 * The Lite access wall. Blocks the whole game behind Discord login until
 * {@link MembershipCheck} grants access.
 */
@Environment(EnvType.CLIENT)
public final class LiteAccessGateScreen extends class_437 {

    private static final String WHOP_CHECKOUT_URL =
        "https://whop.com/checkout/plan_PLACEHOLDER";

    @Environment(EnvType.CLIENT)
    private enum State { CHECKING, IDLE, LOGGING_IN, FAILED, GRANTED }

    private static volatile State state = State.CHECKING;
    private static volatile MembershipCheck.Result result;
    private static volatile boolean checkStarted;
    /** Set once access has been granted this session; cleared by
     * {@link #resetForLogout}. */
    private static volatile boolean granted;

    private State handledState; // widgets built for this state

    public LiteAccessGateScreen() {
        super(class_2561.method_43470("Frost Client Lite"));
    }

    /**
     * Keeps the gate in front of the game. Once the check reaches GRANTED it
     * opens the title screen; while granted, a gate screen that is still open
     * is replaced by the title screen if the integrity guard verifies.
     * Otherwise any other screen is replaced by the gate.
     */
    public static void reassert(class_310 client) {
        // The background check may reach GRANTED while another screen is showing; this branch
        // reacts to it on the next call and latches granted so the title screen is opened only
        // once.
        if (state == State.GRANTED && !granted) {
            granted = true;
            LiteAccountBadge.setUser(result);
            client.method_1507(new class_442()); // startup gate passed
            return;
        }
        // Once granted, the gate never forces itself back in front; only resetForLogout clears
        // this.
        if (granted) {
            // Still on the gate although granted: move on to the title screen
            // only once the integrity guard passes.
            if (client.field_1755 instanceof LiteAccessGateScreen
                    && LiteIntegrityGuard.verify()) {
                ObsaLio.LOGGER.warn(
                    "Lite: retrying blocked GRANTED->TitleScreen transition"
                        + " (integrity now ok)");
                client.method_1507(new class_442());
            }
            return;
        }
        // Not granted: any screen other than the gate is replaced, so the game stays blocked until
        // the check succeeds.
        if (!(client.field_1755 instanceof LiteAccessGateScreen)) {
            client.method_1507(new LiteAccessGateScreen());
        }
    }

    /** True once the gate has confirmed access this session. */
    public static boolean isGranted() {
        return granted;
    }

    /**
     * Resets session state so the gate runs its full check again. Called
     * after logout.
     */
    public static void resetForLogout() {
        state = State.CHECKING;
        result = null;
        checkStarted = false;
        granted = false;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // checkStarted is static, so reopening the gate within a session never starts a second
        // check; resetForLogout clears it so the next gate checks again.
        if (!checkStarted) {
            checkStarted = true;
            // checkCached() may block, so it runs on a background thread.
            // While CHECKING no buttons are built and statusLines() shows
            // "Checking access...".
            Thread t = new Thread(() -> {
                MembershipCheck.Result r = MembershipCheck.checkCached();
                // A null cached result means there is no usable session, so the user is offered
                // the login button instead of a failure.
                if (r == null) {
                    state = State.IDLE;
                } else {
                    result = r;
                    // result is written before state, so when the render thread sees the new
                    // state, result already holds the matching value.
                    state = r.granted() ? State.GRANTED : State.FAILED;
                }
                ObsaLio.LOGGER.warn(
                    "Lite: checkCached() -> state={}", state);
            }, "ObsaLio-LiteAuth-Check");
            t.setDaemon(true);
            t.start();
        }
        // A null handledState never equals GRANTED, so a gate opened after the grant performs the
        // transition on its first render.
        handledState = state == State.GRANTED ? null : state;
        rebuildGateWidgets();
    }

    @Override
    public boolean method_25422() {
        return false; // the only way out is a successful check or exiting
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY,
                       float partialTick) {
        method_25420(graphics, mouseX, mouseY, partialTick);

        // The state may have changed on a background thread; react to it
        // here, on the client thread.
        if (state != handledState) {
            handledState = state;
            // This sets granted itself, so the next reassert sees granted and does not open the
            // title screen a second time.
            if (state == State.GRANTED) {
                granted = true;
                LiteAccountBadge.setUser(result);
                field_22787.method_1507(new class_442());
                return;
            }
            rebuildGateWidgets();
        }

        graphics.method_25300(field_22793, "Frost Client Lite",
            field_22789 / 2, field_22790 / 2 - 80, 0xFFFFFFFF);

        String[] lines = statusLines();
        for (int i = 0; i < lines.length; i++) {
            graphics.method_25300(field_22793, lines[i], field_22789 / 2,
                field_22790 / 2 - 50 + i * 12, 0xFFAAAAAA);
        }

        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    // Adding widgets doesn't clear previously added ones, so every rebuild
    // clears them first.
    private void rebuildGateWidgets() {
        // Clearing first keeps buttons from an earlier state from piling up across rebuilds.
        method_37067();
        int buttonWidth = 220;
        int x = field_22789 / 2 - buttonWidth / 2;

        switch (state) {
            case IDLE -> {
                method_37063(class_4185.method_46430(
                        class_2561.method_43470("Login with Discord"),
                        button -> startLogin())
                    .method_46434(x, field_22790 / 2 - 5, buttonWidth, 20)
                    .method_46431());
                method_37063(class_4185.method_46430(
                        class_2561.method_43470("Exit"),
                        button -> field_22787.method_1592())
                    .method_46434(x, field_22790 / 2 + 19, buttonWidth, 20)
                    .method_46431());
            }
            case FAILED -> {
                // Only offer purchase when access was denied for a reason
                // other than not being on the Discord server.
                MembershipCheck.Result r = result;
                // The "not_member" detail marks a user outside the Discord server; subscribing
                // would not help them, so only Try Again and Exit are shown.
                boolean offerSubscribe = r != null
                    && r.reason() == MembershipCheck.Reason.DENIED_NO_ACCESS
                    && !"not_member".equals(r.detail());

                int y = field_22790 / 2 - 5;
                if (offerSubscribe) {
                    method_37063(class_4185.method_46430(
                            class_2561.method_43470("Subscribe to Lite"),
                            button -> MembershipCheck.openBrowser(WHOP_CHECKOUT_URL))
                        .method_46434(x, y, buttonWidth, 20)
                        .method_46431());
                    // Buttons are spaced 24 pixels apart (20 high plus a 4 pixel gap), so Try
                    // Again and Exit move down when Subscribe is shown.
                    y += 24;
                }
                method_37063(class_4185.method_46430(
                        class_2561.method_43470("Try Again"),
                        button -> startLogin())
                    .method_46434(x, y, buttonWidth, 20)
                    .method_46431());
                y += 24;
                method_37063(class_4185.method_46430(
                        class_2561.method_43470("Exit"),
                        button -> field_22787.method_1592())
                    .method_46434(x, y, buttonWidth, 20)
                    .method_46431());
            }
            default -> { /* CHECKING / LOGGING_IN / GRANTED: no buttons */ }
        }
    }

    private void startLogin() {
        // LOGGING_IN has no buttons, so the user cannot start a second login while this one is
        // running.
        state = State.LOGGING_IN;
        rebuildGateWidgets();
        Thread t = new Thread(() -> {
            MembershipCheck.Result r = MembershipCheck.browserLogin();
            result = r;
            // Unlike checkCached, browserLogin's result is used without a null check, so it must
            // always return a result.
            state = r.granted() ? State.GRANTED : State.FAILED;
        }, "ObsaLio-LiteAuth-Login");
        t.setDaemon(true);
        t.start();
    }

    private String[] statusLines() {
        return switch (state) {
            case CHECKING -> new String[] {
                "Checking access..."
            };
            case IDLE -> new String[] {
                "To play Frost, login to your Discord in browser."
            };
            case LOGGING_IN -> new String[] {
                "Logging in your browser..."
            };
            case FAILED -> failedLines();
            case GRANTED -> new String[] {
                "Access granted, loading..."
            };
        };
    }

    private String[] failedLines() {
        MembershipCheck.Result r = result;
        // FAILED with no result shows a generic line instead of a reason.
        if (r == null) {
            return new String[] { "Login failed." };
        }
        return switch (r.reason()) {
            case DENIED_NO_ACCESS -> {
                // Not being on the server and lacking a subscription get
                // different lines.
                boolean notInServer = "not_member".equals(r.detail());
                if (notInServer) {
                    yield new String[] {
                        "Login failed - you're not on the Frost Discord server.",
                        "Join the server, then subscribe or boost 3x for a free month."
                    };
                }
                yield new String[] {
                    "Login failed - Lite needs an active subscription.",
                    "Get instant access for €2.90/month, or boost 3x for a free month."
                };
            }
            // Rate limiting gets its own message instead of the generic
            // connection hint.
            case ERROR -> "rate_limited".equals(r.detail())
                ? new String[] {
                    "Discord is rate-limiting sign-ins right now.",
                    "Please wait a moment and try again."
                } : new String[] {
                    "Login failed.",
                    "Check your connection and try again."
                };
            // A GRANTED reason is not expected while the state is FAILED; it yields one empty line
            // so the switch stays exhaustive.
            case GRANTED -> new String[] { "" };
        };
    }
}
