/*
 * Shows a built-in interstitial and banner that promote other apps in the store. It offers the
 * same load and show calls as the third-party ad controllers. onCreate must run first: it stores
 * the activity and, on the UI thread, builds one reusable dialog that showInterstitial later
 * displays. Closing that dialog by the close image, the play image or any other way reports
 * onInterstitialDismissed to the listener. loadBanner returns a fresh clickable image on each call
 * and uses the activity that onCreate stored.
 */
package com.beldelix.adsprovider.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.beldelix.lol3dbook.R;

public class BeldelixController {
    /**
     * Created lazily by getInstance; all state below lives on this single object, so every caller
     * sees the same dialog and listener.
     */
    private static BeldelixController instance = null;

    public final static byte AD_NOT_LOADED_STATE = 0;
    public final static byte AD_LOADING_STATE = 1;
    public final static byte AD_LOADED_STATE = 2;

    private Activity activity = null;
    /**
     * Holds one of the AD_*_STATE values; showInterstitial resets it to not loaded, and
     * isAdLoading compares it with the loading state.
     */
    private byte currentAddStatus = AD_NOT_LOADED_STATE;
    private AdProviderListener adProviderListener = null;
    /**
     * Built in onCreate's UI-thread runnable and null until that runnable has run, which
     * showInterstitial checks for.
     */
    private Dialog builder = null;

    private BeldelixController() {
    }

    public void onCreate(final Activity activity) {
        this.activity = activity;
        // Creating the dialog and finding its views touch UI objects, so the work is posted to the
        // UI thread; onCreate can return before the dialog exists.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Dialog
                builder = new Dialog(activity);
                // A fully transparent background, so only the layout's own artwork is visible.
                builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The window rejects feature requests once content is set, so this must stay
                // before setContentView below.
                builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                builder.setContentView(activity.getLayoutInflater().inflate(R.layout.lol3dbook_interstitial_layout, null));
                // A dismiss listener also fires when the dialog is cancelled, for example by the
                // back key, so every way of closing reaches the listener.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (adProviderListener != null) {
                            adProviderListener.onInterstitialDismissed();
                        }
                    }
                });

                //Listeners
                ImageView imageView = (ImageView) builder.findViewById(R.id.lol3dBookInterstitialImage);
                //Skip button
                ImageView closeImage = (ImageView) builder.findViewById(R.id.banner_button);
                closeImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The dismiss listener reports the interstitial closed.
                        builder.dismiss();
                    }
                });
                //Play button
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Dismissing first fires the dismiss listener before the store opens, so a
                        // click on the image also counts as closing the ad.
                        builder.dismiss();
                        // The market: scheme needs a store app to handle it; when none does,
                        // ActivityNotFoundException sends the user to the same app page over http
                        // instead.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.beldelix.lol3dbook")));
                        } catch (ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.beldelix.lol3dbook")));
                        }
                    }
                });
            }
        });
    }


    public static BeldelixController getInstance() {
        if (instance == null) {
            instance = new BeldelixController();
        }

        return instance;
    }

    /**
     * Returns true whether or not onCreate has built the dialog yet.
     */
    public boolean isReadyToShowAdd() {
        return true;
    }

    public boolean isAdLoading() {
        return currentAddStatus == AD_LOADING_STATE;
    }

    public void loadInterstitialToCache() {

    }

    /**
     * Shows the prepared dialog and then calls interstitialLoaded, so the listener hears of it
     * after the dialog is on screen. If the onCreate runnable has not run yet, nothing shows and
     * no callback fires, but the state is still reset.
     */
    public void showInterstitial() {
        if (builder != null) {
            builder.show();

            if (adProviderListener != null) {
                adProviderListener.interstitialLoaded();
            }
        }

        currentAddStatus = AD_NOT_LOADED_STATE;
    }


    public void showBanner() {
    }



    /**
     * Needs the activity stored by onCreate. Each call creates a new ImageView that the caller
     * must attach. A click opens a different app's store page, with the same http fallback as the
     * interstitial.
     */
    public View loadBanner() {
        ImageView image = new ImageView(activity);
        image.setBackgroundResource(R.drawable.lel_projects);

        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.beldelix.lolspy")));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.beldelix.lolspy")));
                }
            }
        });
        return image;
    }

    public AdProviderListener getAdProviderListener() {
        return adProviderListener;
    }

    public void setAdProviderListener(AdProviderListener adProviderListener) {
        this.adProviderListener = adProviderListener;
    }
}
