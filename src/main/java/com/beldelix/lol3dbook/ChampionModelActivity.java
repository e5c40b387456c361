/*
 * Hosts a Unity 3D player with a book interface drawn over it, and switches between two modes:
 * relLayMain shows the paged book and relLaySkin shows the 3D champion scene. onCreate picks a
 * language from saved preferences or the device locale, builds the Unity player, and adds the
 * inflated layout on top of it. It then wires, in order, the views, ads, page pager, drawer, menu
 * toggle, settings popup, skin buttons, T-shirt link and the page seek bar, and restores the saved
 * page. The page position is kept in four places that must agree: the ViewPager, seekBarPage,
 * currentPage and the CURRENT_PAGE preference. showHero and onUnityBackPressed move between the
 * two modes, and key and touch events are forwarded to the Unity player through unityHandler.
 */
package com.beldelix.lol3dbook;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.beldelix.Billing;
import com.beldelix.InAppBilling;
import com.beldelix.adsprovider.controllers.AdProviderController;
import com.beldelix.adsprovider.controllers.AdProviderListener;
import com.beldelix.lol3dbook.data.model.ApkExpansionContainer;
import com.beldelix.lol3dbook.data.model.BookPage;
import com.beldelix.lol3dbook.data.model.TShirtModel;
import com.beldelix.lol3dbook.ui.widget.CenteredTextView;
import com.beldelix.lol3dbook.utils.BookUtils;
import com.beldelix.lol3dbook.utils.UnityHandler;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Main activity hosting the Unity player together with the book page views.
 */
public class ChampionModelActivity extends NativeActivity implements ViewPager.OnPageChangeListener, Billing.BillingCallback, AdProviderListener {
    /**
     * The Unity view that becomes the activity's content view; mainLayout is added to it as a
     * child, so the book interface draws over the 3D scene.
     */
    protected UnityPlayer mUnityPlayer;
    private View mainLayout;
    private BookPageAdapter adapter;
    /**
     * Static reference to the running instance, set in onCreate and cleared to null in onDestroy.
     */
    private static Activity currentActivity;
    private ViewPager viewPager;
    private TShirtModel tshirtModel;
    /**
     * A one-element final array, so anonymous listeners can replace the popup in its slot; it
     * holds the settings popup so a tap while the popup is showing does not open a second one.
     */
    private final PopupWindow[] popupWindow = new PopupWindow[1];
    /**
     * Configuration address passed to AdProviderController in setAds.
     */
    private final String url = "http://adprovider.example/AdProvider/AdProvider?package_name=com.beldelix.lol3dbook&version=2.1&os=android&id=config";
    /**
     * Delay in milliseconds before the splash image is hidden.
     */
    public static final int SPLASH_SCREEN_DURATION = 3000;
    /**
     * Preference key under which the last selected page index is stored in sharedPref.
     */
    public static final String CURRENT_PAGE = "currentPage";
    private DrawerLayout drawerLayout;
    private ApkExpansionContainer apkExpansionContainer;
    private RelativeLayout relLayMain;
    private RelativeLayout relLaySkin;
    private Button changeSkin;
    private Button getTShirt;
    private Button pauseButton;
    /**
     * Holds the most recently started menu animator; setToggleMenu checks whether it is still
     * running so that taps during a slide are ignored.
     */
    private ValueAnimator valueAnimator;
    private LinearLayout layoutMenuUpper;
    private LinearLayout layoutMenuLower;
    private ToggleButton toggleMenu;
    private ImageView imgDrawer;
    private SeekBar seekBarPage;
    private CenteredTextView txtPageLabel;
    private ListView left_drawer;
    private Billing mBillingProcessor;
    /**
     * Two-letter code, one of availableLanguages once onCreate finishes; it drives the locale in
     * setSettings and onLanguageClick and the switch statements in the settings popup.
     */
    String language;
    /**
     * The dialog entry that currently shows the tick, so the next language choice can clear it.
     */
    TextView selectedLanguageView;
    /**
     * Index order matters: the language handlers pass index 0 for en, 1 for de, 2 for es and 3 for
     * fr, and availableLanguagesFullName is parallel to this array by index.
     */
    String[] availableLanguages = new String[]{"en","de","es","fr"};
    String[] availableLanguagesFullName = new String[]{"English","German","Spanish","French"};

    private UnityHandler unityHandler = null;
    private SharedPreferences sharedPref = null;
    private ImageView settings = null;
    /**
     * Makes onResume download the ad configuration file only on the first resume of this activity
     * instance.
     */
    private boolean firstRun = true;
    private Button removeAdsMainMenuButton;
    private Button removeAdsChangeSkinButton;
    private LinearLayout bannerLayout = null;
    private AdProviderController adProviderController = null;
    private Button changeLanguage;


    /**
     * The whole setup runs inside one try block; if any step throws, the stack trace is printed
     * and every later step is skipped, leaving the views wired up to that point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

        // A window feature has to be requested before any content is set, so this runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
            // Becomes true only when the device language is one of the four supported codes.
            boolean doesLanguageExists=false;

            //Set language to Eng if it's not 1 of the 4 languages present

            SharedPreferences languagePreferences = getSharedPreferences("language",Context.MODE_PRIVATE);
            // "lel" is the default returned when no language has been saved yet, and it is used as
            // the "nothing saved" marker.
            String savedLanguage = languagePreferences.getString("lan", "lel");
            if(savedLanguage.equals("lel")){
                // Example: a device set to German gives "de", which matches index 1 and is saved;
                // a device set to Italian matches nothing, so language falls back to "en" without
                // being saved, and the check runs again on the next launch.
                language= Locale.getDefault().getLanguage();
                for(int i=0;i<availableLanguages.length;i++) {

                    Log.d("ChampionModelActivity", language + "==" + availableLanguages[i]);
                    if(availableLanguages[i].equals(language)){
                        doesLanguageExists=true;

                        // Saving only on a match means a later device-locale change is not picked
                        // up once a supported language has been stored.
                        languagePreferences.edit().putString("lan", language).apply();
                        break;

                    }
                }
                if(!doesLanguageExists)language="en";
            } else{

                // A saved value comes either from this first-launch match or from a choice in the
                // language dialog.
                language=savedLanguage;

            }

        currentActivity = this;

        // Passing null detaches the NativeActivity's native surface callback from the window, so
        // the view hierarchy set below does the drawing.
        getWindow().takeSurface(null);

        // Unity initialization

	setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        // Requests a 32-bit window pixel format for the Unity rendering.
        getWindow().setFormat(PixelFormat.RGBX_8888);
        mUnityPlayer = new UnityPlayer(this);

        // hide status bar
        if(mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Inflated with no parent and added to the Unity player, which is then set as the content
        // view; from here on, findViewById on the activity also finds views inside mainLayout.
        mainLayout = View.inflate(this, R.layout.activity_main, null);
        TextView versionTextView = (TextView)mainLayout.findViewById(R.id.debug_view_version);
        // The version debug label is hidden in this build of the interface.
        versionTextView.setVisibility(View.GONE);
        mUnityPlayer.addView(mainLayout);
        setContentView(mUnityPlayer);

        //Splash screen
        Handler handler = new Handler();
        // The runnable looks the splash view up when it runs, 3000 ms later, and hides it on the
        // main thread where the Handler was created.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView splashImage = (ImageView)findViewById(R.id.imageViewSplashScreen);
                splashImage.setVisibility(View.GONE);
            }
        }, SPLASH_SCREEN_DURATION);


        // Gives the Unity player input focus, so key events reach it first.
        mUnityPlayer.requestFocus();

            // obb initialization
            apkExpansionContainer = new ApkExpansionContainer(getApplicationContext());
            // apkExpansionContainer supplies the book pages to BookPageAdapter and the Unity
            // resources to getUnityAssets; tshirtModel decides per scene whether the T-shirt
            // button is shown and which link it opens.
            tshirtModel = new TShirtModel(BookUtils.getTShirtJsonFile(getApplicationContext()));

            //UI initialization
            initViews();

            //ProviderAds init
            setAds();
            //BookSkins/content init
            setViewPager();

            // Champions list menu
            setImgDrawer();
            // Upper and lower menu toggle
            setToggleMenu();

            // Settings Dialog init
            setSettings();
            //On champion Skin Change Skin Buttons
            setChangeSkin();
            //On champion Skin tSHirt buy link
            setGetTShirt();
            //Left sideMenu items/comments chapters
            setLeftDrawer();

            // The seek bar's maximum equals the page count, so with 10 pages progress runs from 0
            // to 10, and only 0 to 9 match a page.
            seekBarPage.setOnSeekBarChangeListener(seekBarChangeListener);
            seekBarPage.setMax(adapter.getCount());

            // currentPage is set directly as well, because getCurrentBookPage reads it and
            // onPageSelected may not fire when the restored index equals the pager's current item.
            currentPage = sharedPref.getInt(CURRENT_PAGE, 0);
            viewPager.setCurrentItem(sharedPref.getInt(CURRENT_PAGE, 0));

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Needs initViews to have run first, since it uses bannerLayout and both remove-ads buttons.
     * With ads enabled it creates the billing processor, attaches the banner and makes both
     * remove-ads buttons start a purchase; otherwise it hides those buttons.
     */
    private void setAds() {

        adProviderController = new AdProviderController(this,url);
        adProviderController.onCreate(this);
        if (!adProviderController.isAdsRemoved()) {

            // This activity is the billing callback, so onBillingInitialized and
            // onProductPurchased are called on it.
            mBillingProcessor = new InAppBilling(this, this);

            // The same billing processor is shared with the ad controller and with both remove-ads
            // click handlers.
            adProviderController.setBillingProcessor(mBillingProcessor);
            adProviderController.setBanner("allapp", bannerLayout);


            // If Ads not removed then show ads
            bannerLayout.setVisibility(View.VISIBLE);
            // Brings the banner above its siblings in the layout so the pages do not cover it.
            bannerLayout.bringToFront();


            //For purchase in AppPurchase
            removeAdsMainMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A purchase starts only when the product is not already owned, so repeated
                    // taps do not start a second one.
                    if (!mBillingProcessor.isPurchased()) {
                    mBillingProcessor.purchase();
                    }
                }
            });
            //For purchase in AppPurchase
            removeAdsChangeSkinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mBillingProcessor.isPurchased()) {
                    mBillingProcessor.purchase();
                    }
                }
            });
            // The ad listener is registered only in this branch, so interstitialLoaded and the
            // other ad callbacks fire only when ads are enabled.
            adProviderController.setAdProviderListener(this);
        }else{
            removeAds();
        }

    }

    /**
     * Called when ads were already removed at startup, after a purchase, and when billing reports
     * an existing purchase. The main-menu button becomes INVISIBLE and keeps its space in the
     * layout, while the skin-view button becomes GONE and frees its space.
     */
    private void removeAds() {
        removeAdsMainMenuButton.setVisibility(View.INVISIBLE);
        removeAdsChangeSkinButton.setVisibility(View.GONE);
        adProviderController.setAdsRemoved(true);
    }


    /**
     * Copies the adapter's page map values into an array in the map's iteration order; drawer row
     * i opens pager position i, so the mapping holds only while that iteration order matches the
     * pager's page order.
     */
    private void setLeftDrawer() throws IOException {

        Object[] objects = adapter.getBookPages().values().toArray();
        BookPage[] bookPages = new BookPage[objects.length];
        for (int i = 0; i < objects.length; i++) {
            bookPages[i] = (BookPage) objects[i];
        }
        left_drawer.setAdapter(new LeftMenuAdapter(this,R.layout.item_menu, bookPages));
        left_drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // After jumping to the page, onMenuDrawerClick finds the drawer open and closes
                // it.
                viewPager.setCurrentItem(i);onMenuDrawerClick();
            }
        });

    }

    /**
     * The T-shirt button's tag is set to the current scene name by showHero; when tshirtModel has
     * no link for that champion, getChampionUrl gives null and the tap does nothing.
     */
    private void setGetTShirt() {
        getTShirt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String champion = (String) view.getTag();

                String url = tshirtModel.getChampionUrl(champion);
                if (url != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
        });
    }

    private void setChangeSkin() {
        changeSkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the "ChangeSkin" message with an empty argument to the Unity object named
                // "_NativeListener".
                UnityPlayer.UnitySendMessage("_NativeListener", "ChangeSkin", "");

                // The skin button, the play/pause button and page changes all use the same
                // "onflippage" key to ask for a cached interstitial after its timeout.
                adProviderController.showCachedInterstitialAfterTimeout("onflippage");

                if (!unityHandler.animationPlaying)
                    unityHandler.stopAnimation();


            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon follows the value animationClicked returns: true shows the pause icon,
                // false shows the play icon.
                if (unityHandler.animationClicked())
                    pauseButton.setBackgroundResource(R.drawable.pause);
                else
                    pauseButton.setBackgroundResource(R.drawable.play);

                adProviderController.showCachedInterstitialAfterTimeout("onflippage");

            }
        });
    }

    /**
     * Applies the language field to the base context resources, so getString calls afterwards
     * return text in that language.
     */
    private void setSettings() {
        Locale myLocale = new Locale(language);

        Resources res = getBaseContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        getBaseContext().getResources().updateConfiguration(getBaseContext().getResources().getConfiguration(),
                getBaseContext().getResources().getDisplayMetrics());




        // A new popup layout is inflated on each tap, so the labels and slider reflect the current
        // language and brightness each time it opens.
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow[0] == null || !popupWindow[0].isShowing()) {
                    View layout = LayoutInflater.from(ChampionModelActivity.this).inflate(R.layout.popup_settings, null);


                    final SeekBar seekBarBrightness = (SeekBar)layout.findViewById(R.id.seekBarBrightness);


                    // A negative screenBrightness means the slider has not been moved yet, so it
                    // starts at 50; otherwise, for example, 0.37 shows as 37.
                    if (screenBrightness < 0)
                        seekBarBrightness.setProgress(50);
                    else

                        seekBarBrightness.setProgress((int)(screenBrightness * 100));

                    seekBarBrightness.setOnSeekBarChangeListener(seekBarBrightnessListener);
                    final TextView brightness= (TextView)layout.findViewById(R.id.tvBrightness);
                    final Button languageButton = (Button)layout.findViewById(R.id.bLanguage);
                    final TextView fontSize = (TextView)layout.findViewById(R.id.tvFontSize);

                    // Each case reads the same string ids; the text differs only because the
                    // resources were switched to the chosen locale. A code outside the four cases
                    // leaves the layout's own text.
                    switch (language){
                       case"en":
                           languageButton.setText(getString(R.string.languages));
                           brightness.setText(getString(R.string.brightness));
                           fontSize.setText(getString(R.string.font_size));

                       break;
                        case"de":
                            languageButton.setText(getString(R.string.languages));
                            brightness.setText(getString(R.string.brightness));
                            fontSize.setText(getString(R.string.font_size));
                            break;
                        case"es":
                            languageButton.setText(getString(R.string.languages));
                            brightness.setText(getString(R.string.brightness));
                            fontSize.setText(getString(R.string.font_size));
                            break;
                        case"fr":
                            languageButton.setText(getString(R.string.languages));
                            brightness.setText(getString(R.string.brightness));
                            fontSize.setText(getString(R.string.font_size));
                            break;
                    }

                    // The five size icons share fontChangeListener, which maps each view id to one
                    // WebSettings text size.
                    layout.findViewById(R.id.imgFontSize1).setOnClickListener(fontChangeListener);
                    layout.findViewById(R.id.imgFontSize2).setOnClickListener(fontChangeListener);
                    layout.findViewById(R.id.imgFontSize3).setOnClickListener(fontChangeListener);
                    layout.findViewById(R.id.imgFontSize4).setOnClickListener(fontChangeListener);
                    layout.findViewById(R.id.imgFontSize5).setOnClickListener(fontChangeListener);



                    // The language dialog ticks the current language and keeps that entry in
                    // selectedLanguageView, so onLanguageClick can clear the old tick.
                    languageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            View layout = LayoutInflater.from(ChampionModelActivity.this).inflate(R.layout.languages_dialog, null);
                            final Dialog dialog= new Dialog(ChampionModelActivity.this);
                            dialog.setContentView(layout);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                            layout.findViewById(R.id.tvLangExit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            // The Spanish entry uses the id esp while its language code is "es".
                            final TextView eng = (TextView) layout.findViewById(R.id.en);
                            final TextView ger = (TextView) layout.findViewById(R.id.de);
                            final TextView esp = (TextView) layout.findViewById(R.id.esp);
                            final TextView fr = (TextView) layout.findViewById(R.id.fr);
                            // Ticks and highlights the entry for the current language and
                            // remembers it, so the first later choice can clear it.
                            switch(language){
                                case"en":{
                                    eng.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                                    eng.setTextColor(Color.parseColor("#df7d12"));
                                    selectedLanguageView=eng;
                                    TextView textView = (TextView)layout.findViewById(R.id.tvLanguagesDialog);
                                    textView.setText(getString(R.string.languages));
                                }
                                break;
                            case "de":{
                                ger.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                                ger.setTextColor(Color.parseColor("#df7d12"));
                                selectedLanguageView=ger;
                                TextView textView = (TextView)layout.findViewById(R.id.tvLanguagesDialog);
                                textView.setText(getString(R.string.languages));
                                }
                                break;
                                case"es":{
                                    esp.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                                    esp.setTextColor(Color.parseColor("#df7d12"));
                                    selectedLanguageView=esp;
                                    TextView textView = (TextView)layout.findViewById(R.id.tvLanguagesDialog);
                                    textView.setText(getString(R.string.languages));
                                }break;
                                case"fr":{
                                    fr.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                                    fr.setTextColor(Color.parseColor("#df7d12"));
                                    selectedLanguageView=fr ;
                                    TextView textView = (TextView)layout.findViewById(R.id.tvLanguagesDialog);
                                    textView.setText(getString(R.string.languages));
                                }break;
                            }
                            eng.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The language field must be set before onLanguageClick, because
                                    // the locale is built from it and not from the lang argument.
                                    // The same holds for the three handlers below.
                                    language="en";
                                    onLanguageClick(eng,availableLanguages[0]);

                                    languageButton.setText(getString(R.string.languages));
                                    brightness.setText(getString(R.string.brightness));
                                    fontSize.setText(getString(R.string.font_size));
                                }
                            });
                            ger.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    language="de";
                                    onLanguageClick(ger,availableLanguages[1]);

                                    languageButton.setText(getString(R.string.languages));
                                    brightness.setText(getString(R.string.brightness));
                                    fontSize.setText(getString(R.string.font_size));
                                }
                            });
                            esp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    language="es";
                                    onLanguageClick(esp,availableLanguages[2]);

                                    languageButton.setText(getString(R.string.languages));
                                    brightness.setText(getString(R.string.brightness));
                                    fontSize.setText(getString(R.string.font_size));
                                }
                            });
                            fr.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    language="fr";
                                    onLanguageClick(fr,availableLanguages[3]);

                                    languageButton.setText(getString(R.string.languages));
                                    brightness.setText(getString(R.string.brightness));
                                    fontSize.setText(getString(R.string.font_size));
                                }
                            });
                        }
                    });
                    // The popup wraps its content and is rebuilt on every open; being focusable
                    // lets it take key and touch focus away from the views behind it.
                    popupWindow[0] = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow[0].setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    popupWindow[0].setFocusable(true);

                    popupWindow[0].setTouchable(true);
                    popupWindow[0].setAnimationStyle(R.style.PopupAnimation);
                    popupWindow[0].setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Detaching the listener on dismiss stops the slider from changing the
                            // window brightness once the popup is closed.
                            seekBarBrightness.setOnSeekBarChangeListener(null);

                        }
                    });
                    // Shown at the window's top-right corner, offset down by the height of the
                    // settings icon's parent; for example, a parent 120 pixels tall puts the
                    // popup's top at y = 120.
                    View parent = (View) v.getParent();
                    popupWindow[0].showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, 0, parent.getHeight());

                }
            }
        });
    }

    /**
     * Switches resources to the language field's locale, moves the tick and highlight colour from
     * selectedLanguageView to languageView, and saves lang. Then it rebuilds the pager so pages
     * reload in the new language, and resets the seek bar, the current page and the saved page to
     * page 0, where the new adapter starts.
     */
    private void onLanguageClick(TextView languageView,String lang) {

        // Reads the language field, which each dialog handler sets before calling this method.
        Locale myLocale = new Locale(language);

        Resources res = getBaseContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        getBaseContext().getResources().updateConfiguration(getBaseContext().getResources().getConfiguration(),
                getBaseContext().getResources().getDisplayMetrics());
        // selectedLanguageView is null until a dialog has highlighted an entry.
        if (selectedLanguageView != null) {
            selectedLanguageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            selectedLanguageView.setTextColor(Color.parseColor("#ad9f8f"));
        }
        languageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
        languageView.setTextColor(Color.parseColor("#df7d12"));
        selectedLanguageView = languageView;
        SharedPreferences sharedPreferences = getSharedPreferences("language", Context.MODE_PRIVATE);
        // Saves the lang argument under the same "language" preferences key that onCreate reads at
        // startup.
        sharedPreferences.edit().putString("lan",lang).apply();

        try {
            // setViewPager builds a new adapter that loads pages with the new locale; if it
            // throws, the trace is printed, and the pager and the adapter field keep the old
            // adapter.
            setViewPager();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // Resetting progress, currentPage and the saved page together keeps all three on page 0,
        // where the new adapter starts.
        seekBarPage.setProgress(0);
        currentPage = 0;
        sharedPref.edit().putInt(CURRENT_PAGE, 0).apply();
    }

    /**
     * Mirrors the pager's selected position; it is set in onCreate, onPageSelected and
     * onLanguageClick and is used as an array index by getCurrentBookPage.
     */
    private int currentPage = 0;

    /**
     * Each tap slides the upper menu by its top margin and the lower menu by its bottom margin
     * between 0 and minus its own height, over 300 ms.
     */
    private void setToggleMenu() {
        toggleMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap during a slide has already flipped the toggle, so flipping it back keeps
                // the checked state matching what is on screen.
                if (valueAnimator != null && valueAnimator.isRunning()) {
                    toggleMenu.setChecked(!toggleMenu.isChecked());
                } else {
                    int animationDuration = 300;
                    if (toggleMenu.isChecked()) {
                        // Example: an upper menu 80 pixels tall moves from a top margin of -80 to
                        // 0 when the toggle is checked, and from 0 to -80 when it is unchecked.
                        valueAnimator = ValueAnimator.ofInt(-layoutMenuUpper.getHeight(), 0);
                        valueAnimator.setDuration(animationDuration);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                ((RelativeLayout.LayoutParams) layoutMenuUpper.getLayoutParams()).topMargin = (int) animation.getAnimatedValue();
                            }
                        });
                        valueAnimator.start();
                    } else {
                        valueAnimator = ValueAnimator.ofInt(0, -layoutMenuUpper.getHeight());
                        valueAnimator.setDuration(animationDuration);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                ((RelativeLayout.LayoutParams) layoutMenuUpper.getLayoutParams()).topMargin = (int) animation.getAnimatedValue();
                            }
                        });
                        valueAnimator.start();
                    }

                    layoutMenuLower.requestLayout();

                    // This second animator replaces the reference held in valueAnimator, so the
                    // running check above looks at the lower-menu slide; both share one duration,
                    // so they end together.
                    if (toggleMenu.isChecked()) {
                        valueAnimator = ValueAnimator.ofInt(-layoutMenuLower.getHeight(), 0);
                        valueAnimator.setDuration(animationDuration);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                ((RelativeLayout.LayoutParams) layoutMenuLower.getLayoutParams()).bottomMargin = (int) animation.getAnimatedValue();
                                // A margin change does not take effect until the next layout pass,
                                // so layout is requested on every animation frame.
                                layoutMenuLower.requestLayout();
                            }
                        });
                        valueAnimator.start();
                    } else {
                        valueAnimator = ValueAnimator.ofInt(0, -layoutMenuLower.getHeight());
                        valueAnimator.setDuration(animationDuration);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                ((RelativeLayout.LayoutParams) layoutMenuLower.getLayoutParams()).bottomMargin = (int) animation.getAnimatedValue();
                                layoutMenuLower.requestLayout();
                            }
                        });
                        valueAnimator.start();
                    }
                }
            }
        });
    }

    private void setImgDrawer() {
        imgDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer icon only opens the drawer; closing it is left to onMenuDrawerClick
                // or the user.
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
    }

    /**
     * Runs from onCreate and again from onLanguageClick; each call replaces the adapter, and the
     * offscreen limit keeps two pages on each side of the current one alive.
     */
    private void setViewPager() throws IOException , XmlPullParserException{
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(2);
        adapter = new BookPageAdapter(this, apkExpansionContainer);
        viewPager.setAdapter(adapter);

    }


    private void onMenuDrawerClick() {
        boolean isOpen = drawerLayout.isDrawerOpen(GravityCompat.START);
        if (isOpen) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * -1 means the brightness slider has not been used; otherwise the value is slider progress
     * divided by 100, from 0 to 1.
     */
    private float screenBrightness = -1;
    private void changeWindowBrightness() {
        // With a negative value the window keeps its existing brightness.
        if(screenBrightness >= 0) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = screenBrightness;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Any view id outside the five size icons throws IllegalStateException.
     */
    private View.OnClickListener fontChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgFontSize1:
                    adapter.setWebFontSize(WebSettings.TextSize.SMALLEST, viewPager);
                    break;
                case R.id.imgFontSize2:
                    adapter.setWebFontSize(WebSettings.TextSize.SMALLER, viewPager);
                    break;
                case R.id.imgFontSize3:
                    adapter.setWebFontSize(WebSettings.TextSize.NORMAL, viewPager);
                    break;
                case R.id.imgFontSize4:
                    adapter.setWebFontSize(WebSettings.TextSize.LARGER, viewPager);
                    break;
                case R.id.imgFontSize5:
                    adapter.setWebFontSize(WebSettings.TextSize.LARGEST, viewPager);
                    break;
                default:
                    throw new IllegalStateException("Unknown font size");
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarBrightnessListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Example: progress 37 sets a window brightness of 0.37.
            screenBrightness = progress / 100f;
            changeWindowBrightness();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Applies the final slider position again when the drag ends.
            screenBrightness = seekBar.getProgress() / 100f;
            changeWindowBrightness();
        }
    };

    /**
     * While the page slider is dragged it shows the chapter name above the thumb; on release it
     * moves the pager and hides the label one second later.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Progress equal to the maximum, the page count, matches no page, so no label is
                // shown for it; for example, with 10 pages, progress 10 is skipped.
                if (progress < seekBar.getMax()) {
                    // Pages are looked up by position in the adapter map's iteration order, the
                    // same order the drawer uses.
                    showPageLabel(((BookPage) adapter.getBookPages().values().toArray()[seekBar.getProgress()]).getChapterName());
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekBar.getProgress() < seekBar.getMax()) {
                showPageLabel(((BookPage) adapter.getBookPages().values().toArray()[seekBar.getProgress()]).getChapterName());
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // When progress equals the page count, ViewPager limits the position to the last page.
            viewPager.setCurrentItem(seekBar.getProgress());

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hidePageLabel();
                }
            }, 1000);
        }

        private void showPageLabel(String str) {

            // The label centre is placed at the thumb's share of the bar width; for example, left
            // 40, right 1040, progress 5 and max 10 give 1000 * 5 / 10 + 40 = 540. Both callers
            // check progress < max first, so max is at least 1 here.
            int seekLabelPos = ((seekBarPage.getRight() - seekBarPage.getLeft()) * seekBarPage.getProgress() / seekBarPage.getMax()) + seekBarPage.getLeft();

            txtPageLabel.setTargetCenter(seekLabelPos);
            txtPageLabel.setVisibility(View.VISIBLE);

            txtPageLabel.setText(str);
            txtPageLabel.requestLayout();
        }

        private void hidePageLabel() {
            txtPageLabel.setVisibility(View.GONE);
        }

    };

    /**
     * Fills the view and preference fields that the other set methods use, so it has to run before
     * any of them. getPreferences returns a preference file private to this activity, separate
     * from the "language" file.
     */
    private void initViews() {
        sharedPref = getPreferences(Context.MODE_PRIVATE);

        relLaySkin = (RelativeLayout) mainLayout.findViewById(R.id.relativeSkin);
        relLayMain = (RelativeLayout) mainLayout.findViewById(R.id.relativeMain);
        changeSkin = (Button) relLaySkin.findViewById(R.id.rel_changeSkinBtn);
        getTShirt = (Button) relLaySkin.findViewById(R.id.rel_getTShirt);
        pauseButton = (Button) relLaySkin.findViewById(R.id.bPlayPause);
        drawerLayout = (DrawerLayout) mainLayout.findViewById(R.id.drawer_layout);

        // Needs mUnityPlayer, which onCreate creates before calling this method.
        unityHandler = new UnityHandler(mUnityPlayer);

        // These views are looked up through the activity and the others through mainLayout; both
        // work because mainLayout is already inside the content view.
        layoutMenuUpper = (LinearLayout) findViewById(R.id.layoutMenuUpper);
        layoutMenuLower = (LinearLayout) findViewById(R.id.layoutMenuLower);
        toggleMenu = (ToggleButton) findViewById(R.id.toggleMenu);
        settings = (ImageView) findViewById(R.id.imgMenuSettings);
        imgDrawer = (ImageView) mainLayout.findViewById(R.id.imgMenuToggleDrawer);
        seekBarPage = (SeekBar) mainLayout.findViewById(R.id.seekBarPage);
        txtPageLabel = (CenteredTextView) mainLayout.findViewById(R.id.txtPageLabel);
        left_drawer = (ListView) mainLayout.findViewById(R.id.left_drawer);

        removeAdsMainMenuButton = (Button) findViewById(R.id.removeAdsButtonMainAct);
        removeAdsChangeSkinButton = (Button) relLaySkin.findViewById(R.id.rel_removeAdsButton);
        bannerLayout = (LinearLayout) mainLayout.findViewById(R.id.fcbBanner);

    }

    @Override
    protected void onDestroy() {
        // Clears the static reference first, then shuts down Unity before the activity's own
        // teardown.
        currentActivity = null;
        unityHandler.quit();
        super.onDestroy();
       adProviderController.onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unity is paused and resumed here only while the book layout is hidden, that is, while
        // the 3D skin view is showing.
        if (relLayMain.getVisibility() != View.VISIBLE)
            unityHandler.pause();
       adProviderController.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (relLayMain.getVisibility() != View.VISIBLE)
            unityHandler.resume();
        adProviderController.onResume(this);
        // The ad configuration file is downloaded on the first resume of this instance only.
        if (firstRun) {
            adProviderController.downloadSaveConfigFile();
            firstRun = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
       adProviderController.onStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        adProviderController.onStart(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration and focus changes are passed on to the Unity player through unityHandler.
        unityHandler.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        unityHandler.windowFocusChanged(hasFocus);
    }

    /**
     * Work is posted to the UI thread, so the method can be called from another thread. It resumes
     * Unity, tags the T-shirt button with the scene name and shows it only if tshirtModel has one
     * for it, changes the scene, sets the play or pause icon, switches to the skin layout and
     * locks the drawer closed.
     */
    public void showHero(final String sceneName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unityHandler.resume();
                getTShirt.setTag(sceneName);
                getTShirt.setVisibility((tshirtModel.isAvailable(sceneName)) ? View.VISIBLE : View.INVISIBLE);
                unityHandler.changeSceneIfNotNew(sceneName);
                if (pauseButton != null && unityHandler.animationPlaying)
                    pauseButton.setBackgroundResource(R.drawable.pause);
                else if (pauseButton != null)
                    pauseButton.setBackgroundResource(R.drawable.play);

                relLayMain.setVisibility(View.INVISIBLE);
                relLaySkin.setVisibility(View.VISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            }
        });
    }

    /**
     * In book mode this closes the activity; in skin mode Unity is paused on the calling thread,
     * and the switch back to the book layout, unlocking the drawer and offering the remove-ads
     * dialog are posted to the UI thread.
     */
    public void onUnityBackPressed() {
        if (relLayMain.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            unityHandler.pause();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relLaySkin.setVisibility(View.INVISIBLE);
                    relLayMain.setVisibility(View.VISIBLE);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    if (adProviderController != null)
                        adProviderController.showRemoveDialog();

                }
            });
        }
    }

    public void onCleanUpFinish() {
    }

    public void unityEngineIsLoaded() {
        // Tells unityHandler that the Unity engine has finished loading.
        unityHandler.setEngineReady();
    }


    /**
     * Returns the named resource's bytes from the expansion container, or null when reading it
     * throws IOException.
     */
    public byte[] getUnityAssets(String assetName) {
        byte[] assetBytes;
        try {
            assetBytes = apkExpansionContainer.getUnityResource(assetName);
        } catch (IOException e) {
            e.printStackTrace();
            assetBytes = null;
        }
        return assetBytes;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Events with ACTION_MULTIPLE go straight to Unity; all others take the normal dispatch
        // path, which reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return unityHandler.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return unityHandler.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity, and the event is still passed on to Unity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            finish();
        return unityHandler.injectEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return unityHandler.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return unityHandler.injectEvent(event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps the seek bar, the saved page and currentPage in step with the pager, and asks for an
     * interstitial on each page change.
     */
    @Override
    public void onPageSelected(int position) {
        seekBarPage.setProgress(position);

        SharedPreferences.Editor editor = sharedPref.edit();
        // commit writes the page index synchronously, so the saved page is on disk before the
        // method returns.
        editor.putInt(CURRENT_PAGE, position).commit();
        editor.commit();
        currentPage = position;

        adProviderController.showCachedInterstitialAfterTimeout("onflippage");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onProductPurchased() {
        removeAds();
    }

    @Override
    public void onBillingInitialized() {
        Log.e("inApp","onBillingInitialized");
        // An earlier purchase found at startup removes the ads and hides the purchase buttons.
        if (mBillingProcessor.isPurchased()) {
            adProviderController.setAdsRemoved(true);
            removeAds();
        }
    }

    public BookPage getCurrentBookPage() {
        // Indexes the current adapter's page map values by currentPage in iteration order, which
        // matches the drawer and seek bar order.
        return (BookPage)((BookPageAdapter)viewPager.getAdapter()).getBookPages().values().toArray()[currentPage];
    }

    @Override
    public void interstitialLoaded() {
        // The ad controller is paused while an interstitial is loaded and unpaused when it is
        // dismissed.
        adProviderController.pause();

    }

    @Override
    public void onInterstitialDismissed() {
        adProviderController.unpause();

    }

    @Override
    public void bannerLoaded() {

    }

    @Override
    public void onBannerError() {

    }

    @Override
    public void onInterstitialError() {

    }

    public void setWebviewScrollable(boolean scrollable){
        // The adapter exists only after setViewPager has run, so a call before that does nothing.
        if(adapter!=null){
            adapter.setCurrentWebViewScrollable(scrollable);
        }
    }
}
