/*
 * Robolectric tests that drive the whole app through AppRun. Each test writes an ad config to a
 * temporary JSON file, opens the book with the test update server serving it or nothing, and
 * checks which banner view appears, when interstitial dialogs show and when the remove-ads offer
 * appears. Helpers build configs from name and weight pairs, wait on conditions through
 * app.host.runUntil, fail banners through each controller's listener and flip pages to trigger
 * interstitials. setUp resets the billing object and the singleton ad controllers so no state
 * carries from one test to the next, and tearDown closes the app.
 */
package com.beldelix.lol3dbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.applovin.adview.AppLovinAdView;
import com.beldelix.adsprovider.controllers.AdProviderController;
import com.beldelix.adsprovider.controllers.AdProviderListener;
import com.beldelix.adsprovider.controllers.AmazonAdController;
import com.beldelix.adsprovider.controllers.ApplovinController;
import com.beldelix.adsprovider.controllers.BeldelixController;
import com.beldelix.adsprovider.controllers.FacebookAdController;
import com.beldelix.adsprovider.controllers.InmobiController;
import com.beldelix.adsprovider.data.RemoveAdsDialog;
import com.beldelix.adsprovider.providers.AdProviderAbstract;
import com.beldelix.adsprovider.providers.AdProviderAdapter;
import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;
import com.facebook.ads.AdView;
import com.google.gson.GsonBuilder;
import com.inmobi.monetization.IMBanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static com.beldelix.lol3dbook.AppRun.TIMEOUT_MILLIS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad config, banners, interstitials and the remove-ads offer, on the app started from its
 * launcher with an ad config served by the update-server stand-in; the locale rule on the adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final AppRun app = new AppRun();
    private ChampionModelActivity book;

    @Before
    public void setUp() throws Exception {
        BillingProcessor.reset();
        // The ad controllers are singletons, so without this a test would see state left by the
        // previous one.
        AppRun.newAdControllers();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void downloadedConfigIsSavedAndUsed() throws Exception {
        // Only inmobi in the banner list, interstitials at frequency 100 with no cooldown, skip
        // count 0.
        File served = config(providers("inmobi", 1), 100, 0, providers("beldelix", 1), 0);
        book = app.openBook(served);
        assertTrue(banner() instanceof IMBanner);
        // The downloaded bytes must be stored unchanged as config.json in the files directory.
        assertEquals(new String(Files.readAllBytes(served.toPath())), saved());
    }

    @Test
    public void savedConfigIsReadWhenOffline() throws Exception {
        // A saved amazon config and no active network: the app must use the saved file, not the
        // served inmobi one.
        Files.write(new File(AppRun.context().getFilesDir(), "config.json").toPath(),
                json(providers("amazon", 1), 100, 0, providers("beldelix", 1), 0).getBytes(StandardCharsets.UTF_8));
        shadowOf(AppRun.context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        book = app.openBook(config(providers("inmobi", 1), 100, 0, providers("beldelix", 1), 0));
        assertTrue(banner() instanceof AdLayout);
    }

    @Test
    public void bundledConfigIsReadWhenTheServerFailsOnAFreshInstall() throws Exception {
        // No config file to serve: the server drops the request.
        book = app.openBook(null);
        // The bundled file disables amazon.
        assertFalse(banner() instanceof AdLayout);
        assertNull(saved());
    }

    @Test
    public void countryWeightWinsOverWeight() throws Exception {
        // The SIM's country, lowercased, picks the weight_de keys.
        sim("DE");
        // With SIM country DE the weight_de values replace weight, so applovin is disabled at -1
        // and facebook enabled at 1.
        book = app.openBook(config("{'provider':'applovin','weight':1,'weight_de':-1},"
                + "{'provider':'facebook','weight':-1,'weight_de':1}", 100, 0, providers("beldelix", 1), 0));
        assertTrue(banner() instanceof AdView);
    }

    /** Without a SIM country the locale's country is used, lowercased like the SIM's. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void localeCountryWeightWinsWithoutASimCountry() {
        // An empty SIM country makes the adapter fall back to the de-rDE locale set by the Config
        // qualifier.
        sim("");
        AdProviderAdapter adapter = new AdProviderAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        AdProviderAbstract provider = new GsonBuilder().registerTypeAdapter(AdProviderAbstract.class, adapter).create()
                .fromJson("{'provider':'facebook','weight':1,'weight_de':3}", AdProviderAbstract.class);
        // weight_de 3 replaces weight 1.
        assertEquals(3, provider.getWeight(), 0);
    }

    @Test
    public void bannerErrorMovesOnToTheNextProvider() throws Exception {
        // Weight 0 sorts applovin last.
        book = app.openBook(config(providers("applovin", 0, "facebook", 1), 100, 0, providers("beldelix", 1), 0));
        // Facebook at weight 1 loads first; after its error the applovin banner takes its place
        // and the facebook view is detached.
        View first = banner();
        assertTrue(first instanceof AdView);
        failBanner(first);
        assertTrue(banner() instanceof AppLovinAdView);
        assertNull(first.getParent());
    }

    @Test
    public void bannerOrderHoldsEveryProviderOnce() throws Exception {
        book = app.openBook(config(providers("facebook", 1, "applovin", 2, "inmobi", 3, "beldelix", 4, "amazon", 5),
                100, 0, providers("beldelix", 1), 0));
        List<Class<?>> shown = new ArrayList<Class<?>>();
        // Each failure moves on to the next provider; five loads must cover all five provider view
        // classes, in any order, with beldelix shown as an ImageView.
        for (int i = 0; i < 5; i++) {
            View banner = banner();
            shown.add(banner.getClass());
            failBanner(banner);
        }
        assertEquals(new HashSet<Class<?>>(Arrays.<Class<?>>asList(AdView.class, AppLovinAdView.class, IMBanner.class,
                ImageView.class, AdLayout.class)), new HashSet<Class<?>>(shown));
    }

    @Test
    public void disabledProvidersAreDroppedEvenInARow() throws Exception {
        // Weight -1 disables a provider; two disabled entries next to each other in both lists
        // must both be dropped.
        book = app.openBook(config(providers("amazon", -1, "facebook", -1, "applovin", 1), 100, 0,
                providers("amazon", -1, "chartboost", -1, "beldelix", 1), 0));
        assertTrue(banner() instanceof AppLovinAdView);
        // One more step lets any interstitial loads queued by the config be requested.
        app.host.step();
        // A disabled provider left in the list would have been asked to load its interstitial.
        assertFalse(Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT));
        assertFalse(AmazonAdController.getInstance().isReadyToShowAdd());
    }

    @Test
    public void beldelixAdsOpenTheirStoreListingsAndTheInterstitialWaitsOutItsTimeout() throws Exception {
        // Interstitial timeout of 400 ms puts a cooldown after each show.
        book = app.openBook(config(providers("beldelix", 1), 100, 400, providers("beldelix", 1), 0));
        View banner = banner();
        // The beldelix banner is a drawable whose click opens another app's store listing.
        assertEquals(R.drawable.lel_projects, shadowOf(banner.getBackground()).getCreatedFromResId());
        banner.performClick();
        assertEquals("market://details?id=com.beldelix.lolspy", lastStarted());

        // flip always returns true, so each poll flips a page until the interstitial dialog is up.
        assertTrue(app.host.runUntil(() -> flip() && interstitialShowing(), TIMEOUT_MILLIS));
        Dialog ad = ShadowDialog.getLatestDialog();
        // The timeout does not run while the interstitial shows.
        app.host.runUntil(() -> false, 1000);
        ad.findViewById(R.id.banner_button).performClick();
        book.findViewById(R.id.rel_changeSkinBtn).performClick();
        // After the two clicks the first interstitial must be closed.
        assertFalse(ad.isShowing());

        // Repeated play/pause clicks must bring the interstitial back within the wait limit once
        // the cooldown has passed.
        assertTrue(app.host.runUntil(() -> book.findViewById(R.id.bPlayPause).performClick() && ad.isShowing(),
                TIMEOUT_MILLIS));
        // Tapping the ad image closes it and opens this book's own store listing.
        ad.findViewById(R.id.lol3dBookInterstitialImage).performClick();
        assertFalse(ad.isShowing());
        assertEquals("market://details?id=com.beldelix.lol3dbook", lastStarted());
    }

    @Test
    public void beldelixInterstitialReportsOneDismissalPerClose() throws Exception {
        book = app.openBook(config(providers("beldelix", 1), 100, 0, providers("beldelix", 1), 0));
        Recorder recorder = new Recorder();
        // Each round closes the ad through a different control: first its button, then its image.
        for (int control : new int[]{R.id.banner_button, R.id.lol3dBookInterstitialImage}) {
            assertTrue(app.host.runUntil(() -> flip() && interstitialShowing(), TIMEOUT_MILLIS));
            // Set after the ad is up, so the recorder sees only what the close reports.
            BeldelixController.getInstance().setAdProviderListener(recorder);
            ShadowDialog.getLatestDialog().findViewById(control).performClick();
            app.host.step();
        }
        // Exactly one dismissal per close, with no extra events.
        assertEquals(Arrays.asList("dismissed", "dismissed"), recorder.events);
    }

    @Test
    public void amazonReportsItsBannerAndLoadsAgainAfterAShowWithNothingReady() throws Exception {
        book = app.openBook(config(providers("beldelix", 1), 100, 0, providers("beldelix", 1), 0));
        banner();
        AmazonAdController amazon = AmazonAdController.getInstance();
        Recorder recorder = new Recorder();
        amazon.setAdProviderListener(recorder);
        // Showing with nothing cached must report an error instead of showing.
        amazon.showInterstitial();
        amazon.loadBanner();
        amazon.loadInterstitialToCache();
        // After the failed show, a cache request must still end in a ready ad.
        assertTrue(app.host.runUntil(amazon::isReadyToShowAdd, TIMEOUT_MILLIS));
        // The show error comes before the banner report, and no interstitialLoaded is recorded.
        assertEquals(Arrays.asList("interstitialError", "bannerLoaded"), recorder.events);
    }

    @Test
    public void facebookInterstitialLoadsAgainWhenTheBookOpensAgain() throws Exception {
        book = app.openBook(config(providers("beldelix", 1), 100, 0, providers("facebook", 1), 0));
        FacebookAdController facebook = FacebookAdController.getInstance();
        assertTrue(app.host.runUntil(facebook::isReadyToShowAdd, TIMEOUT_MILLIS));
        // The step lets the closing book's lifecycle callbacks run before the late load request.
        book.finish();
        app.host.step();
        // A load asked for while the book closes, as the config thread may, is not made.
        facebook.loadInterstitialToCache();
        // Relaunching from the launcher must make facebook load a new ad.
        app.launch();
        app.waitFor(ChampionModelActivity.class);
        assertTrue(app.host.runUntil(facebook::isReadyToShowAdd, TIMEOUT_MILLIS));
    }

    @Test
    public void interstitialAskedForBeforeTheConfigLoadsReportsAnError() {
        // Built with null as its second argument, so no config has been read when the interstitial
        // is asked for.
        AdProviderController ads = new AdProviderController(Robolectric.buildActivity(Activity.class).setup().get(), null);
        Recorder recorder = new Recorder();
        ads.setAdProviderListener(recorder);
        ads.showCachedInterstitial("onflippage");
        assertEquals(Collections.singletonList("interstitialError"), recorder.events);
    }

    @Test
    public void pagesFlipWithoutACrashWhenTheConfigHasNoInterstitials() throws Exception {
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on any thread are collected instead of ending the run; the old handler comes
        // back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        try {
            book = app.openBook(config("{'banners':[{'location':'allapp','providers':[" + providers("beldelix", 1)
                    + "]}],'interstitials':[],'remove_ads_dialog_skip_count':0}"));
            banner();
            // runUntil returns false when time runs out, so this asserts that 1000 ms of flipping
            // record no crash.
            assertFalse(app.host.runUntil(() -> flip() && !crashes.isEmpty(), 1000));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void interstitialComesFromTheFirstReadyProviderInWeightedOrder() throws Exception {
        // beldelix at weight 0 and facebook at 1 put facebook first in the interstitial order;
        // frequency 100 and a 100 ms timeout.
        book = app.openBook(config(providers("beldelix", 1), 100, 100, providers("beldelix", 0, "facebook", 1), 0));
        final FacebookAdController facebook = FacebookAdController.getInstance();
        assertTrue(app.host.runUntil(facebook::isReadyToShowAdd, TIMEOUT_MILLIS));
        // The flip that uses up facebook's ad must not show the beldelix dialog.
        assertTrue(app.host.runUntil(() -> flip() && !facebook.isReadyToShowAdd(), TIMEOUT_MILLIS));
        assertNull(ShadowDialog.getLatestDialog());
        // Facebook's ad is used up and reloads only after the next show, so beldelix comes next.
        assertTrue(app.host.runUntil(() -> flip() && interstitialShowing(), TIMEOUT_MILLIS));
    }

    @Test
    public void frequencyZeroNeverShowsAnInterstitial() throws Exception {
        // Frequency 0 percent: 1000 ms of flipping must never open the interstitial.
        book = app.openBook(config(providers("beldelix", 1), 0, 0, providers("beldelix", 1), 0));
        banner();
        assertFalse(app.host.runUntil(() -> flip() && interstitialShowing(), 1000));
    }

    @Test
    public void backFromAModelOffersAdRemovalEverySkipCountPlusOneTimes() throws Exception {
        // Skip count 1: the offer shows on every second back from a model, so the pattern is none,
        // offer, none, offer.
        book = app.openBook(config(providers("beldelix", 1), 100, 0, providers("beldelix", 1), 1));
        banner();
        assertNull(backFromModel());
        Dialog offer = backFromModel();
        // The description is the remove_ads text with an empty price, rendered from HTML.
        assertEquals(Html.fromHtml(String.format(book.getString(R.string.remove_ads), "")).toString(),
                ((TextView) offer.findViewById(R.id.tv_remove_ads_description)).getText().toString());
        offer.findViewById(R.id.button_no).performClick();
        assertFalse(offer.isShowing());

        assertNull(backFromModel());
        offer = backFromModel();
        // Declining made no purchase request; accepting requests the ads.removed product.
        assertEquals(Collections.emptyList(), BillingProcessor.getPurchaseRequests());
        offer.findViewById(R.id.button_yes).performClick();
        assertFalse(offer.isShowing());
        assertEquals(Collections.singletonList("ads.removed"), BillingProcessor.getPurchaseRequests());
    }

    @Test
    public void skipCountMinusOneNeverOffersAdRemoval() throws Exception {
        // Skip count -1 turns the offer off.
        book = app.openBook(config(providers("beldelix", 1), 100, 0, providers("beldelix", 1), -1));
        banner();
        for (int i = 0; i < 3; i++) {
            assertNull(backFromModel());
        }
    }

    /** Keeps the events an ad controller reports to its listener. */
    private static class Recorder implements AdProviderListener {
        /**
         * Events in the order the controller reported them.
         */
        final List<String> events = new ArrayList<String>();

        public void bannerLoaded() {
            events.add("bannerLoaded");
        }

        public void onBannerError() {
            events.add("bannerError");
        }

        public void interstitialLoaded() {
            events.add("interstitialLoaded");
        }

        public void onInterstitialError() {
            events.add("interstitialError");
        }

        public void onInterstitialDismissed() {
            events.add("dismissed");
        }
    }

    private static void sim(String country) {
        shadowOf((TelephonyManager) AppRun.context().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
    }

    /**
     * Takes name and weight pairs: providers("a", 1, "b", 2) gives
     * {'provider':'a','weight':1},{'provider':'b','weight':2}.
     */
    private static String providers(Object... nameWeight) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < nameWeight.length; i += 2) {
            list.append(i == 0 ? "" : ",").append("{'provider':'").append(nameWeight[i]).append("','weight':")
                    .append(nameWeight[i + 1]).append('}');
        }
        return list.toString();
    }

    /**
     * One allapp banner location and one onflippage interstitial location; single quotes keep the
     * Java strings readable and become double quotes at the end.
     */
    private static String json(String banners, int frequency, int timeout, String interstitials, int skipCount) {
        return ("{'banners':[{'location':'allapp','providers':[" + banners + "]}],'interstitials':[{'location':"
                + "'onflippage','frequency':" + frequency + ",'timeout':" + timeout + ",'providers':[" + interstitials
                + "]}],'remove_ads_dialog_skip_count':" + skipCount + "}\n").replace('\'', '"');
    }

    private static File config(String banners, int frequency, int timeout, String interstitials, int skipCount)
            throws IOException {
        return config(json(banners, frequency, timeout, interstitials, skipCount));
    }

    private static File config(String json) throws IOException {
        File file = File.createTempFile("ads", ".json");
        // The file is removed when the JVM exits.
        file.deleteOnExit();
        // Quotes are replaced again so raw JSON passed straight to this overload may also use
        // single quotes.
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The app's saved config, or null. */
    private static String saved() throws IOException {
        File file = new File(AppRun.context().getFilesDir(), "config.json");
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : null;
    }

    /** Waits for the banner bar to hold a view and returns the newest. */
    private View banner() throws InterruptedException {
        final ViewGroup bar = (ViewGroup) book.findViewById(R.id.fcbBanner);
        assertTrue(app.host.runUntil(() -> bar.getChildCount() > 0, TIMEOUT_MILLIS));
        return bar.getChildAt(bar.getChildCount() - 1);
    }

    /** Reports a banner load error to the controller as that banner's SDK listener does. */
    private void failBanner(View banner) {
        // Picks the controller by the banner's view class; anything else, such as the ImageView,
        // goes to beldelix.
        AdProviderListener listener = banner instanceof AdView ? FacebookAdController.getInstance().getAdProviderListener()
                : banner instanceof AppLovinAdView ? ApplovinController.getInstance().getAdProviderListener()
                : banner instanceof IMBanner ? InmobiController.getInstance().getAdProviderListener()
                : banner instanceof AdLayout ? AmazonAdController.getInstance().getAdProviderListener()
                : BeldelixController.getInstance().getAdProviderListener();
        listener.onBannerError();
        // The step lets the controller act on the error before the next assertion.
        app.host.step();
    }

    private boolean flip() {
        ViewPager pager = (ViewPager) book.findViewById(R.id.viewPager);
        // Toggles between pages 0 and 1, so every call is a real page change.
        pager.setCurrentItem(1 - pager.getCurrentItem());
        // Always true so it can be chained with && inside runUntil conditions.
        return true;
    }

    private static boolean interstitialShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that holds the book's interstitial image counts; other dialogs are
        // ignored.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.lol3dBookInterstitialImage) != null;
    }

    private String lastStarted() {
        app.host.step();
        // Returns the data URI of the most recently started Intent, after pending work has run.
        return app.host.started.get(app.host.started.size() - 1).getDataString();
    }

    /** Opens a model from the page script, goes back, and returns the remove-ads offer if one shows. */
    private Dialog backFromModel() {
        // Opens the model for the hero named Annie through the page script, then calls
        // onUnityBackPressed.
        app.showHero(book, "Annie");
        book.onUnityBackPressed();
        app.host.step();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the newest dialog is a RemoveAdsDialog that is showing.
        return dialog instanceof RemoveAdsDialog && dialog.isShowing() ? dialog : null;
    }
}
