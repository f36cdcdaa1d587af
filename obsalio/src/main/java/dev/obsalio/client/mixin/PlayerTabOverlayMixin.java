/*
 * Rewrites the name that class_355.method_1918 returns for each player list entry by passing the
 * entry's method_2966().id() and that name to FrostUsers.decorate.
 */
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

@Environment(EnvType.CLIENT)
@Mixin(class_355.class)
public class PlayerTabOverlayMixin {
    /**
     * With require = 0, a missing target leaves the injection unapplied without failing, and names
     * stay unchanged.
     */
    @Inject(method = "method_1918", at = @At("RETURN"), cancellable = true, require = 0)
    private void obsalio$badgeTabName(class_640 entry, CallbackInfoReturnable<class_2561> cir) {
        class_2561 name = cir.getReturnValue();
        if (name == null) {
            return;
        }

        class_2561 decorated = FrostUsers.decorate(entry.method_2966().id(), name);
        // This is an identity check, so the return value is replaced only when decorate hands back
        // a different object.
        if (decorated != name) {
            cir.setReturnValue(decorated);
        }
    }
}
