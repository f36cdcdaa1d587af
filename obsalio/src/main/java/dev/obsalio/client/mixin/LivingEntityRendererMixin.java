package dev.obsalio.client.mixin;

import dev.obsalio.FrostVariant;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Lets Lite keep rendering the player's own nametag in third-person views.
 * Vanilla skips the nametag of the camera entity; outside first person the redirect
 * reports no camera entity, so that check no longer matches.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public class LivingEntityRendererMixin {

    /**
     * Redirects only the camera-entity lookup inside the nametag visibility check, so other
     * callers of method_1560 are unaffected.
     */
    @Redirect(
        method = "method_4055(Lnet/minecraft/class_1309;D)Z",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_310;method_1560()Lnet/minecraft/class_1297;")
    )
    private class_1297 obsalio$allowOwnNameTagInThirdPerson(class_310 minecraft) {
        // The check applies only on Lite and only when the camera perspective is not first person;
        // every other case falls through to vanilla.
        if (FrostVariant.LITE && !minecraft.field_1690.method_31044().method_31034()) {
            // With null the renderer finds no camera entity to match against, so the player's own
            // tag passes the check.
            return null;
        }
        return minecraft.method_1560();
    }
}
