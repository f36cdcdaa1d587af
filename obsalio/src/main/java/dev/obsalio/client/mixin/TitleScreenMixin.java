package dev.obsalio.client.mixin;

import dev.obsalio.FrostVariant;
import dev.obsalio.client.LiteUpsellButton;
import dev.obsalio.client.access.LiteAccountBadge;
import dev.obsalio.client.review.ReviewClient;
import dev.obsalio.client.review.ReviewPrompt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds Frost Client's extra buttons to the title screen:
 * <ul>
 *   <li>a logout button on Lite when logged in</li>
 *   <li>the upsell button top-right on non-Lite variants</li>
 *   <li>&quot;Leave a Review&quot; top-left when the review prompt is due</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
@Mixin(class_442.class)
public abstract class TitleScreenMixin extends class_437 {
    /**
     * Required only because the mixin extends class_437; the constructor is never used to build a
     * screen.
     */
    protected TitleScreenMixin(class_2561 title) { super(title); }

    /**
     * Runs at TAIL so vanilla widgets already exist and these buttons are added after them. With
     * require = 0, a missing target just leaves the title screen without the extras.
     */
    @Inject(method = "method_25426", at = @At("TAIL"), require = 0)
    private void obsalio$addExtraButtons(CallbackInfo ci) {
        // The Lite and non-Lite branches are exclusive, so at most one of the logout and upsell
        // buttons is added.
        if (FrostVariant.LITE && LiteAccountBadge.isLoggedIn()) {
            this.method_37063(LiteAccountBadge.createLogoutButton(this.field_22789));
        }
        if (!FrostVariant.LITE) {
            this.method_37063(LiteUpsellButton.createTopRight(this.field_22789));
        }

        // Checked on every init, including resizes, until markHandledThisSession stops it.
        if (ReviewPrompt.shouldShowButton()) {
            this.method_37063(class_4185.method_46430(
                class_2561.method_43470("\u2605 Leave a Review"),  // ★ star prefix
                b -> {
                    ReviewClient.openReviewPage();
                    // Marked only after the page is opened, so the button can still appear on
                    // later inits this session if it is never clicked.
                    ReviewPrompt.markHandledThisSession();
                })
                .method_46434(8, 8, 150, 20)  // top-left corner
                .method_46431());
        }
    }
}
