/*
 * Opens a fixed review page URL through the same browser helper the Lite upsell button uses; the
 * class has no state and cannot be instantiated.
 */
package dev.obsalio.client.review;

import dev.obsalio.client.LiteUpsellButton;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Opens the review page in the user's browser.
 */
@Environment(EnvType.CLIENT)
public final class ReviewClient {

    private static final String REVIEW_PAGE_URL = "https://client-site.example/review";

    private ReviewClient() {}

    public static void openReviewPage() {
        LiteUpsellButton.openBrowser(REVIEW_PAGE_URL);
    }
}
