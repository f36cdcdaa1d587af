package dev.obsalio.client.mixin;

import dev.obsalio.client.WindowTweaks;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the window title with the ObsaLio-branded one from
 * {@link WindowTweaks}.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class MinecraftMixin {

    // `require = 0` makes a missing injection point a soft warning rather than
    // failing the client launch.
    @Inject(method = "method_24287", at = @At("HEAD"), cancellable = true, require = 0)
    private void obsalio$replaceTitle(CallbackInfoReturnable<String> cir) {
        // Cancels at the head with the branded title, so the vanilla title-building body never
        // runs and any later HEAD injection sees the replaced value.
        cir.setReturnValue(WindowTweaks.frostTitle());
    }
}
