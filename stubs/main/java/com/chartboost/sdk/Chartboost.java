// Stand-in for the Chartboost SDK's Chartboost entry point: only the members this app calls; no
// network.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Caches interstitials per location. A cache request is reported with didCacheInterstitial on the
 * main thread, after which hasInterstitial answers true. showInterstitial uses up the cached ad
 * and reports didDisplayInterstitial, then didDismissInterstitial. onDestroy drops the delegate
 * and the cache.
 */
public class Chartboost {
    private static ChartboostDelegate delegate = null;
    private static final Set<String> cached = new HashSet<>();
    private static boolean showing = false;

    /**
     * Nothing to sign in to without a network, so the ids are not used.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    /**
     * The stand-in keeps no per-activity state, so these hooks do nothing.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        delegate = null;
        cached.clear();
    }

    /**
     * True while an interstitial is on screen; its dismissal is already on the way.
     */
    public static boolean onBackPressed() {
        return showing;
    }

    public static void cacheInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cached.add(location);
                if (delegate != null) {
                    delegate.didCacheInterstitial(location);
                }
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    /**
     * Does nothing unless an interstitial is cached for the location.
     */
    public static void showInterstitial(final String location) {
        if (cached.remove(location)) {
            showing = true;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.didDisplayInterstitial(location);
                    }
                }
            });
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showing = false;
                    if (delegate != null) {
                        delegate.didDismissInterstitial(location);
                    }
                }
            });
        }
    }
}
