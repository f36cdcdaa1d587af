/*
 * Before class_340 draws a list of text lines, the list is rewritten in place. Matching lines
 * become empty strings instead of being removed, so the list size and the positions of the other
 * lines stay the same.
 */
package dev.obsalio.client.mixin;

import dev.obsalio.FrostVariant;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_340;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(value = class_340.class)
public class SodiumFpsPercentilesMixin {
    @Inject(method = "method_51745", at = @At("HEAD"))
    private void obsalio$blankFpsPercentileLine(class_332 graphics, List<String> list, boolean leftSide, CallbackInfo ci) {
        // Only the Lite build blanks lines of the form "...=...fps".
        if (!FrostVariant.LITE) return;
        // For example, "P1= 45 fps " matches after trim and becomes "". "FPS" in capitals, lines
        // without "=", and null entries are kept.
        list.replaceAll(line -> line != null && line.contains("=") && line.trim().endsWith("fps") ? "" : line);
    }
}
