/*
 * Both nametag text draws in method_73014 are routed into one shared helper, so the variant
 * decision is made in a single place. Each redirect receives the font as its first parameter,
 * followed by the original call's ten arguments in order, and forwards them unchanged. The helper
 * then issues the draw itself, so each intercepted call still produces one draw. No state is kept
 * between calls; apart from the call arguments, the only input is the FrostVariant.LITE flag.
 */
package dev.obsalio.client.mixin;

import dev.obsalio.FrostVariant;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11689;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_4597;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Redirects both nametag text draws ({@link class_327#method_27522}) of this renderer. On Lite the
 * text is drawn with a shadow and without a background; the text color and the remaining
 * arguments are kept. Other variants draw unchanged.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_11689.class)
public class NameTagFeatureRendererMixin {

    /**
     * Ordinal 0 selects the first matching method_27522 call in method_73014, counted in bytecode
     * order. With require = 1, the mixin fails to apply if that call is missing, instead of
     * leaving the draw unchanged.
     */
    @Redirect(
            method = "method_73014",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_327;method_27522("
                            + "Lnet/minecraft/class_2561;FFIZLorg/joml/Matrix4f;"
                            + "Lnet/minecraft/class_4597;Lnet/minecraft/class_327$class_6415;II)V",
                    ordinal = 0),
            require = 1
    )
    private void obsalio$flatNameTagSeeThrough(class_327 font,
                                                   class_2561 text,
                                                   float x,
                                                   float y,
                                                   int color,
                                                   boolean shadow,
                                                   Matrix4f pose,
                                                   class_4597 bufferSource,
                                                   class_327.class_6415 displayMode,
                                                   int backgroundColor,
                                                   int lightCoords) {
        // The argument order must match the helper's parameter order exactly; swapping the two int
        // colors would compile but draw wrong.
        obsalio$draw(font, text, x, y, color, shadow, pose, bufferSource, displayMode, backgroundColor, lightCoords);
    }

    /**
     * Ordinal 1 is the second matching call. If method_73014 contains fewer than two such calls,
     * require = 1 makes the mixin fail to apply.
     */
    @Redirect(
            method = "method_73014",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_327;method_27522("
                            + "Lnet/minecraft/class_2561;FFIZLorg/joml/Matrix4f;"
                            + "Lnet/minecraft/class_4597;Lnet/minecraft/class_327$class_6415;II)V",
                    ordinal = 1),
            require = 1
    )
    private void obsalio$flatNameTagNormal(class_327 font,
                                               class_2561 text,
                                               float x,
                                               float y,
                                               int color,
                                               boolean shadow,
                                               Matrix4f pose,
                                               class_4597 bufferSource,
                                               class_327.class_6415 displayMode,
                                               int backgroundColor,
                                               int lightCoords) {
        obsalio$draw(font, text, x, y, color, shadow, pose, bufferSource, displayMode, backgroundColor, lightCoords);
    }

    private static void obsalio$draw(class_327 font,
                                         class_2561 text,
                                         float x,
                                         float y,
                                         int color,
                                         boolean shadow,
                                         Matrix4f pose,
                                         class_4597 bufferSource,
                                         class_327.class_6415 displayMode,
                                         int backgroundColor,
                                         int lightCoords) {
        // The flag is read on every draw rather than cached, so both redirects always follow its
        // current value.
        if (FrostVariant.LITE) {
            // Shadow is forced to true and the background color to 0, which removes the
            // background. Text, position, color, pose, buffer, display mode and light pass through
            // unchanged.
            font.method_27522(text, x, y, color, true, pose, bufferSource,
                    displayMode, 0, lightCoords);
        } else {
            // Every argument is forwarded as received, so non-Lite rendering matches the original
            // call.
            font.method_27522(text, x, y, color, shadow, pose, bufferSource,
                    displayMode, backgroundColor, lightCoords);
        }
    }
}
