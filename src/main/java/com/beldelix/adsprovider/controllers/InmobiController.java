/*
 * Wraps the InMobi SDK in a singleton. onCreate reads three ids from ads.properties, initialises
 * InMobi with the first, then builds an interstitial, with this class as its listener, and a
 * banner whose slot size getOptimalSlotSize picks from the screen. loadInterstitialToCache sets
 * the interstitial state to loading, the callbacks set it to loaded or not loaded, and
 * showInterstitial clears it; readiness itself comes from the SDK's READY state. Banner results
 * pass through an anonymous IMBannerListener to the AdProviderListener, and showBanner starts the
 * banner request.
 */
package com.beldelix.adsprovider.controllers;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.beldelix.adsprovider.utils.AssetsPropertyReader;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class InmobiController implements IMInterstitialListener {

    public static final byte AD_NOT_LOADED_STATE = 0x0;
    public static final byte AD_LOADING_STATE = 0x1;
    public static final byte AD_LOADED_STATE = 0x2;
    /**
     * Created on the first getInstance call without locking.
     */
    private static InmobiController instance = null;
    private Activity activity = null;
    private byte currentAddStatus = AD_NOT_LOADED_STATE;
    private IMInterstitial interstitial = null;
    /**
     * These ids are filled in onCreate from the exact key strings given there; a missing key
     * leaves null.
     */
    private String propertyId = "";
    private String propertyId_interstitial = "";
    private String propertyId_banner = "";
    private IMBanner	imbanner = null;
    private AdProviderListener adProviderListener = null;

    private InmobiController() {
    }

    public static InmobiController getInstance() {
        if (instance == null) {
            instance = new InmobiController();
        }
        return instance;
    }

    public void onCreate(final Activity activity) {
        this.activity = activity;
        AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(activity);
        try {
            Properties properties = assetsPropertyReader.getProperties("ads.properties");
            propertyId = properties.getProperty("Inmobi_PROPERTY_ID");
            propertyId_interstitial = properties.getProperty("Inmobbi_PROPERTY_ID_interstitial");
            propertyId_banner = properties.getProperty("Inmobbi_PROPERTY_ID_banner");

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The debug log level is set unconditionally, before initialisation.
        InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
        InMobi.initialize(activity, propertyId);

        interstitial = new IMInterstitial(activity, propertyId_interstitial);
        // The constructor is private, so getInstance() is this same object.
        interstitial.setIMInterstitialListener(getInstance());

        // intValue unboxes the slot code chosen for this activity's display.
        imbanner = new IMBanner(activity, propertyId_banner,  getOptimalSlotSize(activity).intValue());
        imbanner.setIMBannerListener(new IMBannerListener(){
            @Override
            public void onShowBannerScreen(IMBanner banner) {
                System.out.println("Inmobi: onShowBannerScreen ");
            }

            @Override
            public void onLeaveApplication(IMBanner banner) {
                System.out.println("Inmobi: onLeaveApplication ");
            }

            @Override
            public void onDismissBannerScreen(IMBanner banner) {
                System.out.println("Inmobi: onDismissBannerScreen ");
            }

            @Override
            public void onBannerRequestFailed(IMBanner banner,
                                              IMErrorCode errorCode) {
                System.out.println("Inmobi: onBannerRequestFailed "+errorCode);
                if (adProviderListener != null) {
                    adProviderListener.onBannerError();
                }
            }

            @Override
            public void onBannerRequestSucceeded(IMBanner banner) {
                System.out.println("Inmobi: onBannerRequestSucceeded ");
                if (adProviderListener != null) {
                    adProviderListener.bannerLoaded();
                }
            }

            @Override
            public void onBannerInteraction(IMBanner banner,
                                            Map<String, String> params) {
                System.out.println("Inmobi: onBannerInteraction ");

            }
        });
    }

    public boolean isReadyToShowAdd() {
        // Readiness is taken from the SDK's state, not from currentAddStatus.
        return (interstitial != null && interstitial.getState() == IMInterstitial.State.READY);
    }

    public boolean isAdLoading() {
        return (currentAddStatus == InmobiController.AD_LOADING_STATE);
    }

    public void loadInterstitialToCache() {
        if (!isReadyToShowAdd() && !isAdLoading()) {
            // This is set before posting, so a second call made before the runnable runs sees
            // loading and is skipped.
            currentAddStatus = InmobiController.AD_LOADING_STATE; //indicate currently loading
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The load request runs on the UI thread.
                    interstitial.loadInterstitial();
                }
            });
        }
    }

    /**
     * There is no null or readiness check, so onCreate must have run. The state is cleared at
     * once, so a later loadInterstitialToCache can request again.
     */
    public void showInterstitial() {
        interstitial.show();
        currentAddStatus = InmobiController.AD_NOT_LOADED_STATE;
    }

    @Override
    public void onInterstitialFailed(IMInterstitial imInterstitial, IMErrorCode imErrorCode) {
        System.out.println("INMOBI: onInterstitialFailed "+imErrorCode);
        // Reset before notifying, so a listener that reloads at once is not blocked by
        // isAdLoading.
        currentAddStatus = InmobiController.AD_NOT_LOADED_STATE;
        if (adProviderListener != null) {
            adProviderListener.onInterstitialError();
        }
    }

    @Override
    public void onInterstitialLoaded(IMInterstitial imInterstitial) {
        System.out.println("INMOBI: onInterstitialLoaded ");
        currentAddStatus = InmobiController.AD_LOADED_STATE;
    }

    @Override
    public void onShowInterstitialScreen(IMInterstitial imInterstitial) {
        System.out.println("INMOBI: onShowInterstitialScreen ");
        if (adProviderListener != null) {
            adProviderListener.interstitialLoaded();
        }
    }

    @Override
    public void onDismissInterstitialScreen(IMInterstitial imInterstitial) {
        System.out.println("INMOBI: onDismissInterstitialScreen ");
        // The state is not touched here; showInterstitial already cleared it.
        if (adProviderListener != null) {
            adProviderListener.onInterstitialDismissed();
        }
    }

    @Override
    public void onInterstitialInteraction(IMInterstitial imInterstitial,
                                          Map<String, String> params) {
        System.out.println("INMOBI: onInterstitialInteraction ");

    }

    @Override
    public void onLeaveApplication(IMInterstitial imInterstitial) {
        // Leaving the application is reported as a dismissal.
        if (adProviderListener != null) {
            adProviderListener.onInterstitialDismissed();
        }
    }

    public void showBanner() {
        // Starts the banner request on the view that loadBanner returns; the result arrives in the
        // banner listener set in onCreate.
        if (imbanner != null) {
            imbanner.loadBanner();
        }
    }

    /**
     * Walks the table from widest to narrowest and returns the first slot code whose width and
     * height, scaled by density, fit within the screen in pixels. For example, at density 2 on a
     * 1080 by 1920 screen, 728 times 2 is 1456, which exceeds 1080, while 468 times 2 is 936 and
     * 60 times 2 is 120, both of which fit, so 12 is returned.
     */
    public static Integer getOptimalSlotSize(Activity ctxt) {
        Display display = ((WindowManager) ctxt
                .getSystemService(ctxt.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        double density = outMetrics.density;
        double screenWidth = outMetrics.widthPixels;
        double screenHeight = outMetrics.heightPixels;

        // Each row holds a slot code, then a width and height in density-independent units.
        int[][] maparray = { { 11, 728, 90 }, { 12, 468, 60 }, { 15, 320, 50 } };
        // Returned when no row fits: at density 3 on a 720-pixel-wide screen even 320 times 3, or
        // 960, is too wide, yet 15 is still returned.
        Integer retcode = 15;

        for (int i = 0; i < maparray.length; i++) {
            if (((maparray[i][1] * density) <= screenWidth)
                    && ((maparray[i][2] * density) <= screenHeight)) {
                retcode = maparray[i][0];
                break;
            }
        }
        return retcode;
    }

    public View loadBanner() {
        // Returns the banner built in onCreate, or null before that, as a View; nothing is
        // requested until showBanner.
        return imbanner;
    }

    public AdProviderListener getAdProviderListener() {
        return adProviderListener;
    }

    public void setAdProviderListener(AdProviderListener adProviderListener) {
        this.adProviderListener = adProviderListener;
    }

}
