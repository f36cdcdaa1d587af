package dev.obsalio.client.review;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Timing state for the review prompt: whether the player has been in-game long
 * enough to be asked, and whether they've already been asked this session.
 * Nothing is remembered across launches.
 *
 * <p>Elapsed time counts up in ticks rather than comparing wall-clock instants.
 */
@Environment(EnvType.CLIENT)
public final class ReviewPrompt {
    private ReviewPrompt() {}

    /**
     * 36000 ticks is 30 minutes only at a steady 20 ticks per second; lag stretches the wait.
     */
    private static final int TICKS_UNTIL_ELIGIBLE = 36000; // 30 minutes at 20 tps

    private static volatile int elapsedTicks = 0;
    /**
     * Static and never persisted, so it resets on every launch and the prompt can return next
     * session.
     */
    private static volatile boolean handledThisSession = false;

    /** Advances the clock by one tick, up to the eligibility threshold. */
    public static void tick() {
        // Capping at the threshold keeps the counter from overflowing in very long sessions.
        if (elapsedTicks < TICKS_UNTIL_ELIGIBLE) elapsedTicks++;
    }

    /** True once enough ticks have elapsed and the player hasn't been asked
     *  yet this session. */
    public static boolean shouldShowButton() {
        // Both reads are volatile, so a flag set on another thread is seen here.
        return !handledThisSession && elapsedTicks >= TICKS_UNTIL_ELIGIBLE;
    }

    /** Ask at most once per launch, whether dismissed or clicked. */
    public static void markHandledThisSession() {
        handledThisSession = true;
    }
}
