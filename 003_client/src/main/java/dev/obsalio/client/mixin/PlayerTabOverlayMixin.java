package dev.obsalio.client.mixin;

import dev.obsalio.client.FrostUsers;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Brands the Tab overlay's player rows via {@link FrostUsers}, applied after
 * the overlay has built the name.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_355.class)
public class PlayerTabOverlayMixin {

    // require = 0: a missing injection point only loses the badge instead of
    // failing the client launch. A null name is left untouched.
    @Inject(method = "method_1918", at = @At("RETURN"), cancellable = true, require = 0)
    private void obsalio$badgeTabName(class_640 info, CallbackInfoReturnable<class_2561> cir) {
        class_2561 name = cir.getReturnValue();
        if (name == null) return;
        // Keyed by the profile's UUID, matching the player-name decoration so both places badge
        // the same users.
        class_2561 decorated = FrostUsers.decorate(info.method_2966().getId(), name);
        // Reference inequality signals a change; when decorate returns the same instance the
        // overlay's own value stands.
        if (decorated != name) cir.setReturnValue(decorated);
    }
}
