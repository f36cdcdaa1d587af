package dev.obsalio.client.mixin;

import dev.obsalio.FrostVariant;
import dev.obsalio.client.RenderPacer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * FPS pacing. Hooks the tail of {@code method_1523} (the end of every client frame) and
 * passes the stored FPS value {@code field_1738} through {@link RenderPacer#pace}, writing
 * the result back.
 *
 * <p>Gated to Lite (no-op otherwise).</p>
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class RenderPacerMixin {

    /**
     * Shadowed static, so the write below changes the value every reader of the stored FPS sees.
     */
    @Shadow
    private static int field_1738;

    // Last value we wrote. If the vanilla counter hasn't updated since, skip work.
    private static volatile int lastAppliedValue = Integer.MIN_VALUE;

    /**
     * Runs at TAIL so it sees the value method_1523 has just stored for this frame. With require =
     * 0, a missing target silently disables pacing.
     */
    @Inject(method = "method_1523", at = @At("TAIL"), require = 0)
    private void obsalio$adjustStoredFps(boolean tick, CallbackInfo ci) {
        if (!FrostVariant.LITE) return;

        int current = field_1738;
        // The counter often keeps the same value across many frames. The paced value is
        // remembered, so an unchanged counter skips pace and is not adjusted a second time. The
        // initial MIN_VALUE makes sure the first frame always runs pace.
        if (current == lastAppliedValue) return;
        int adjusted = RenderPacer.pace(current);
        field_1738 = adjusted;
        lastAppliedValue = adjusted;
    }
}
