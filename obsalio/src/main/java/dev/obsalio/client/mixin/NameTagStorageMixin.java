/*
 * Three constructions of class_11661.class_11672 inside method_74829 are routed through one
 * factory that decides the background color. Each redirect receives the constructor's arguments in
 * order and returns the new instance, so the surrounding code gets the same type it would have
 * built. This complements NameTagFeatureRendererMixin: that mixin clears the background at the
 * draw call, and this one clears it when the entry is stored.
 */
package dev.obsalio.client.mixin;

import dev.obsalio.FrostVariant;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11661;
import net.minecraft.class_11689;
import net.minecraft.class_2561;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Redirects the three nametag submit constructions so that Lite stores them with a background
 * color of 0; all other values are passed through unchanged.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_11689.class_12050.class)
public class NameTagStorageMixin {

    /**
     * Ordinal 0 is the first NEW of this type in method_74829, in bytecode order. With require =
     * 1, the mixin fails to apply if it is absent.
     */
    @Redirect(
        method = "method_74829",
        at = @At(
            value = "NEW",
            target = "Lnet/minecraft/class_11661$class_11672;",
            ordinal = 0
        ),
        require = 1
    )
    private class_11661.class_11672 obsalio$noBackground0(Matrix4f pose, float x, float y, class_2561 text, int lightCoords, int color, int backgroundColor, double distanceToCameraSq) {
        return obsalio$create(pose, x, y, text, lightCoords, color, backgroundColor, distanceToCameraSq);
    }

    /**
     * Ordinal 1 is the second such construction; require = 1 makes a missing target fail loudly.
     */
    @Redirect(
        method = "method_74829",
        at = @At(
            value = "NEW",
            target = "Lnet/minecraft/class_11661$class_11672;",
            ordinal = 1
        ),
        require = 1
    )
    private class_11661.class_11672 obsalio$noBackground1(Matrix4f pose, float x, float y, class_2561 text, int lightCoords, int color, int backgroundColor, double distanceToCameraSq) {
        return obsalio$create(pose, x, y, text, lightCoords, color, backgroundColor, distanceToCameraSq);
    }

    /**
     * Ordinal 2 is the third construction; all three must exist for this mixin to apply.
     */
    @Redirect(
        method = "method_74829",
        at = @At(
            value = "NEW",
            target = "Lnet/minecraft/class_11661$class_11672;",
            ordinal = 2
        ),
        require = 1
    )
    private class_11661.class_11672 obsalio$noBackground2(Matrix4f pose, float x, float y, class_2561 text, int lightCoords, int color, int backgroundColor, double distanceToCameraSq) {
        return obsalio$create(pose, x, y, text, lightCoords, color, backgroundColor, distanceToCameraSq);
    }

    /**
     * The redirect replaces the NEW, so this factory must always return a constructed object.
     */
    private static class_11661.class_11672 obsalio$create(Matrix4f pose, float x, float y, class_2561 text, int lightCoords, int color, int backgroundColor, double distanceToCameraSq) {
        // For example, with LITE true, any incoming backgroundColor is stored as 0; with LITE
        // false, the value passes through unchanged.
        return new class_11661.class_11672(pose, x, y, text, lightCoords, color, FrostVariant.LITE ? 0 : backgroundColor, distanceToCameraSq);
    }
}
