package dev.obsalio.client.mixin;

import dev.obsalio.ObsaLio;
import dev.obsalio.FrostVariant;
import dev.obsalio.client.LiteIntegrityGuard;
import dev.obsalio.client.WindowTweaks;
import dev.obsalio.client.access.LiteAccessGateScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the window title and, on Lite, enforces the access gate on
 * {@link class_310#method_1507}.
 * <ul>
 *   <li><b>Window title replacement.</b> The title is replaced with {@link WindowTweaks#frostTitle}
 *       at @HEAD.</li>
 *   <li><b>Access-gate enforcement.</b> Unless access is granted and the integrity check passes,
 *       any screen change other than to the gate itself is cancelled and the gate is reasserted.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class MinecraftMixin {

    /**
     * Force the Frost title for every variant.
     */
    @Inject(method = "method_24287", at = @At("HEAD"), cancellable = true, require = 0)
    private void obsalio$replaceTitle(CallbackInfoReturnable<String> cir) {
        // HEAD plus setReturnValue skips vanilla title building entirely. With require = 0, a
        // missing target leaves the vanilla title in place.
        cir.setReturnValue(WindowTweaks.frostTitle());
    }

    /**
     * Gate enforcement.
     *
     * <p>{@code require = 1} so that loading fails if the target cannot be found, rather than
     * leaving the gate unenforced.</p>
     */
    @Inject(method = "method_1507", at = @At("HEAD"), cancellable = true, require = 1)
    private void obsalio$enforceLiteGate(class_437 screen, CallbackInfo ci) {
        // Non-Lite variants never gate screen changes.
        if (!FrostVariant.LITE) return;
        // The gate itself must always be allowed through.
        if (screen instanceof LiteAccessGateScreen) return;
        // Both values are read before the check so that the warning below can tell an integrity
        // failure apart from access simply not being granted.
        boolean isGranted = LiteAccessGateScreen.isGranted();
        boolean integrityOk = LiteIntegrityGuard.verify();
        if (!isGranted || !integrityOk) {
            // Only the granted-but-failed-integrity case is logged. Plain "not granted" is the
            // normal state before access and would spam the log.
            if (isGranted && !integrityOk) {
                ObsaLio.LOGGER.warn(
                        "Lite: setScreen({}) blocked despite isGranted()=true - "
                        + "LiteIntegrityGuard.verify() returned false",
                        screen == null ? "null" : screen.getClass().getSimpleName());
            }
            // Cancelling at HEAD means the requested screen, including null (closing the current
            // screen), is never set.
            ci.cancel();
            // Reasserting after the cancel puts the gate back in front. The gate screen itself is
            // let through above, so this does not recurse back into the block.
            LiteAccessGateScreen.reassert((class_310) (Object) this);
        }
    }
}
