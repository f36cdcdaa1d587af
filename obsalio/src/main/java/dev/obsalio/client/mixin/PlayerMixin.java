/*
 * Wraps the return of method_5476 on class_1657, passing the result and method_5667 to
 * FrostUsers.decorate.
 */
package dev.obsalio.client.mixin;

import dev.obsalio.client.FrostUsers;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Decorates a player's display name via {@link FrostUsers}.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1657.class)
public abstract class PlayerMixin {

    /**
     * With require = 0, the mixin still applies when no target method matches.
     */
    @Inject(method = "method_5476", at = @At("RETURN"), cancellable = true, require = 0)
    private void obsalio$badgeDisplayName(CallbackInfoReturnable<class_2561> cir) {
        class_1657 self = (class_1657) (Object) this;
        class_2561 name = cir.getReturnValue();
        // A null result is passed through as is and never reaches decorate.
        if (name == null) return;
        class_2561 decorated = FrostUsers.decorate(self.method_5667(), name);
        // Identity comparison: the return value is replaced only when decorate yields a different
        // object.
        if (decorated != name) cir.setReturnValue(decorated);
    }
}
