package dev.obsalio.client.review;

/**
 * Tracks how long the player has been active in this session so a review
 * button can be shown after ~30 minutes.
 *
 * Counted entirely client-side from {@code ClientTickEvents.END_CLIENT_TICK}.
 * Nothing is persisted to disk and nothing is sent to any server.
 */
public final class ReviewPrompt {
    /** 30 minutes at 20 ticks/second. */
    private static final int TICKS_UNTIL_ELIGIBLE = 30 * 60 * 20;

    /**
     * Volatile because the value may be read from a thread other than the one that runs tick().
     */
    private static volatile int elapsedTicks = 0;

    /** Set once the button has been handled; it then stays hidden for the rest of the session. */
    private static volatile boolean handledThisSession = false;

    private ReviewPrompt() {}

    /** Called from the end-of-client-tick hook. */
    public static void tick() {
        // Capping at the threshold (36,000 ticks) stops the counter from growing for the rest of
        // the session, so it can never overflow.
        if (elapsedTicks < TICKS_UNTIL_ELIGIBLE) {
            elapsedTicks++;
        }
    }

    /** True if enough time has passed and the button has not been handled this session. */
    public static boolean shouldShowButton() {
        // Once handled, the button stays hidden even though the elapsed count stays at the
        // threshold.
        return !handledThisSession && elapsedTicks >= TICKS_UNTIL_ELIGIBLE;
    }

    /** Hides the button for the rest of this session. */
    public static void markHandledThisSession() {
        handledThisSession = true;
    }
}
