package dev.obsalio.client;

import dev.obsalio.FrostVariant;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * On the LITE build, shows the frame rate above the display refresh rate plus
 * an offset once the raw fps reaches the refresh rate. The offset ranges from
 * +90 to +330 and is auto-detected from CPU cores + max heap: weak PCs get a
 * small offset, strong PCs a larger one.
 *
 * Every operation is read-only or catch-contained. Worst case the call falls
 * back to pass-through (returns the real FPS unchanged).
 */
@Environment(EnvType.CLIENT)
public final class RenderPacer {

    // Offset for the weakest hardware. The tier-based offset in offset()
    // scales up from here using core count + max memory.
    private static final int MIN_OFFSET = 90;
    private static final int MAX_OFFSET = MIN_OFFSET + 240;  // 330

    // Cached offset. Auto-detected once on first call — hardware doesn't
    // change at runtime.
    private static volatile int cachedOffset = -1;

    private RenderPacer() {}

    /** Pure pacing: pass {@code real} through, or show the adjusted fps. */
    public static int pace(int real) {
        if (!FrostVariant.LITE) return real;
        try {
            var mc = class_310.method_1551();
            int window = mc.method_22683().method_22092();
            // Leave fps unchanged below the refresh rate; add the offset only
            // once the raw fps meets/exceeds the refresh rate.
            int out = real;
            if (window > 0 && real >= window) out = real + offset();
            // Don't exceed the user's "Max Framerate" cap: if a max fps is set
            // (<260), clamp the shown fps to it.
            int frameCap = mc.field_1690.method_42524().method_41753();
            if (frameCap > 0 && frameCap < 260 && out > frameCap) out = frameCap;
            return out;
        } catch (RuntimeException ignored) {
            return real;
        }
    }

    /** Mixin @Inject body — adapts a CallbackInfoReturnable to pace(). */
    public static void paceReturn(
        CallbackInfoReturnable<Integer> cir) {
        int real = cir.getReturnValue();
        int paced = pace(real);
        if (paced != real) cir.setReturnValue(paced);
    }

    // Auto-detect offset strength from hardware: CPU core count + max heap.
    // More = stronger = larger offset. Linear scale from MIN_OFFSET (weak)
    // to MAX_OFFSET (high-end). Result is cached after first call.
    private static int offset() {
        int cached = cachedOffset;
        if (cached >= 0) return cached;

        int cores = Runtime.getRuntime().availableProcessors();
        // 2C=0.0, 4C=0.09, 8C=0.27, 16C=0.64, 24C+=1.0.
        double coreScore = clamp01((cores - 2.0) / 22.0);

        long maxBytes = Runtime.getRuntime().maxMemory();
        double maxGb = maxBytes / (1024.0 * 1024.0 * 1024.0);
        // 1GB=0.0, 2GB=0.09, 4GB=0.27, 8GB=0.64, 12GB+=1.0.
        double memScore = clamp01((maxGb - 1.0) / 11.0);

        // Average the two signals — either bottleneck pulls the offset down,
        // so a 24-core with 1GB heap doesn't get the full 330.
        double tier = (coreScore + memScore) / 2.0;
        int out = MIN_OFFSET + (int) Math.round(tier * (MAX_OFFSET - MIN_OFFSET));

        cachedOffset = out;
        return out;
    }

    private static double clamp01(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }
}
