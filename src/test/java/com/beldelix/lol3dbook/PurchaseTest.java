/*
 * Tests for the remove-ads purchase through the BillingProcessor class, which records purchase
 * requests and lets a test complete a purchase. Each test resets billing state and the ad
 * controllers first, so no ownership or cached ads carry over from another test. The tests check
 * that both remove-ads buttons ask for the product only while it is not owned, and that once it is
 * owned, during the run or already at start, the banner, the interstitial and the buttons go away
 * and stay gone after a restart. assertAdsRemoved() gathers the lasting signs, including the flag
 * kept in the ad providers' shared preferences.
 */
package com.beldelix.lol3dbook;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.beldelix.adsprovider.controllers.AdProviderController;
import com.beldelix.stubs.Host;
import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The remove-ads purchase over the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Product id that both remove-ads buttons request.
     */
    private static final String PRODUCT = "ads.removed";
    private final AppRun app = new AppRun();
    private ChampionModelActivity book;

    @Before
    public void reset() throws Exception {
        BillingProcessor.reset();
        AppRun.newAdControllers();
    }

    @After
    public void close() {
        app.close();
    }

    /** Waits up to the given time for a banner in fcbBanner. */
    private boolean bannerShows(long millis) throws InterruptedException {
        // True as soon as the banner container holds a child view, false if none appears within
        // the time given.
        return app.host.runUntil(new Host.Condition() {
            @Override
            public boolean holds() {
                return banner().getChildCount() > 0;
            }
        }, millis);
    }

    private LinearLayout banner() {
        return (LinearLayout) book.findViewById(R.id.fcbBanner);
    }

    private void assertAdsRemoved() {
        assertEquals(View.INVISIBLE, book.findViewById(R.id.removeAdsButtonMainAct).getVisibility());
        assertEquals(View.GONE, book.findViewById(R.id.rel_removeAdsButton).getVisibility());
        assertEquals(0, banner().getChildCount());
        // The stored flag is what lets a later start skip billing and ads.
        assertTrue(book.getSharedPreferences(AdProviderController.AD_PROVIDERS_CACHE_PROPERTY, Context.MODE_PRIVATE)
                .getBoolean(AdProviderController.REMOVE_ADS_PROPERTY, false));
    }

    @Test
    public void removeAdsButtonsBuyOnlyWhatIsNotOwned() throws Exception {
        book = app.openBook(AppRun.BUNDLED_AD_CONFIG);
        book.findViewById(R.id.removeAdsButtonMainAct).performClick();
        app.showHero(book, "knight");
        book.findViewById(R.id.rel_removeAdsButton).performClick();
        // One request from the book's button and one from the model view's button.
        assertEquals(Arrays.asList(PRODUCT, PRODUCT), BillingProcessor.getPurchaseRequests());

        // Owned: the click handlers stay but buy nothing more.
        BillingProcessor.completePurchase(PRODUCT);
        // After ownership the count stays at 2 for both buttons.
        book.findViewById(R.id.removeAdsButtonMainAct).performClick();
        book.findViewById(R.id.rel_removeAdsButton).performClick();
        assertEquals(2, BillingProcessor.getPurchaseRequests().size());
    }

    @Test
    public void completedPurchaseRemovesAdsForGood() throws Exception {
        book = app.openBook(AppRun.BUNDLED_AD_CONFIG);
        // Ads must be up before buying, so the test can see them being removed.
        assertTrue(bannerShows(AppRun.TIMEOUT_MILLIS));
        assertTrue(Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT));
        // Completing the purchase mid-run removes the banner, hides the buttons, stores the flag
        // and releases the ad SDK.
        BillingProcessor.completePurchase(PRODUCT);
        app.host.step();
        assertAdsRemoved();
        assertFalse("SDK released", Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT));

        // Closes the running Activities and clears the log so the next start can be checked for
        // billing messages.
        app.host.close();
        ShadowLog.clear();
        app.launch();
        book = app.waitFor(ChampionModelActivity.class);
        // No "inApp" log on the second start: the stored flag skips billing.
        assertEquals("no billing", 0, ShadowLog.getLogsForTag("inApp").size());
        assertEquals(View.GONE, banner().getVisibility());
        // The banner stays empty for 2 s, so ads are not loaded at all rather than loaded and then
        // removed.
        assertFalse(bannerShows(2000));
        assertFalse(Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT));
        assertAdsRemoved();
    }

    @Test
    public void purchaseOwnedAtStartRemovesAds() throws Exception {
        // Owned before the book opens, so the first start shows no ads.
        BillingProcessor.completePurchase(PRODUCT);
        book = app.openBook(AppRun.BUNDLED_AD_CONFIG);
        assertFalse(bannerShows(2000));
        assertAdsRemoved();
    }
}
