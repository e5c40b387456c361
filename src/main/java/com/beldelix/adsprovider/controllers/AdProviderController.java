/*
 * Chooses, loads and shows banner and interstitial ads from several ad networks according to a
 * JSON config, and keeps a persisted ads-removed flag that gates most methods.
 * downloadSaveConfigFile starts a thread that fetches and caches the config, parses it, preloads
 * interstitials and attaches the banner, then sets ready, which showCachedInterstitialAfterTimeout
 * requires. Providers for a slot are put in a weighted random order and tried in turn. The
 * controller registers itself as each provider's listener, so it can fall back to the next banner
 * and relay interstitial events to the app's listener.
 */
package com.beldelix.adsprovider.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beldelix.Billing;
import com.beldelix.adsprovider.data.Banner;
import com.beldelix.adsprovider.data.Config;
import com.beldelix.adsprovider.data.Interstitial;
import com.beldelix.adsprovider.data.RemoveAdsDialog;
import com.beldelix.adsprovider.providers.AdProviderAbstract;
import com.beldelix.adsprovider.providers.AdProviderAdapter;
import com.beldelix.adsprovider.providers.AmazonAdProvider;
import com.beldelix.adsprovider.providers.ApplovinProvider;
import com.beldelix.adsprovider.providers.ChartBoostProvider;
import com.beldelix.adsprovider.providers.FacebookProvider;
import com.beldelix.adsprovider.providers.InmobiProvider;
import com.beldelix.adsprovider.providers.BeldelixAdProvider;
import com.beldelix.lol3dbook.utils.ConnectivityUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class AdProviderController implements AdProviderListener {


	/**
	 * A provider weight equal to this marks the provider as disabled. removeDisabledProviders
	 * drops such entries right after parsing, so the weighted draws only see the rest.
	 */
	public final static byte PROVIDER_DISABLED = -1;
	public static final String AD_PROVIDERS_CACHE_PROPERTY = "ad_providers_shared_preferences_cache";
	public static final String REMOVE_ADS_PROPERTY = "remove_ads_property";
	public static final String AD_REMOVAL_DIALOG_SHOWED = "ad_removal_showed_times";
	private final String configFileName = "config.json";
	private Config config = null;
	private Banner[] banners = null;
	private Activity activity = null;
	private SharedPreferences mAdProvidersPrefs;
	private boolean adsRemoved = false;
	private Vector<AdProviderAbstract> bannerProviders = null;
	/**
	 * Position, in the sorted bannerProviders, of the provider being shown; onBannerError advances
	 * it to fall back to the next one.
	 */
	private int loadedBannerIndex = 0;
	private View bannerView = null;
	private AdProviderAbstract bannerProvider = null;
	private ViewGroup viewGroup = null;
	private String url = null;
	private String location = null;
	/**
	 * Count of showRemoveDialog calls since the dialog last appeared, mirrored in preferences; it
	 * is -1 only until the first read.
	 */
	private int dialogWasShown = -1;

	/**
	 * Needed for the remove-ads dialog: without it showRemoveDialog keeps counting but never shows
	 * the dialog.
	 */
	private Billing billingProcessor = null;
	// Written and read by the config, cooldown and UI threads.
	private volatile boolean canceled = false;
	private volatile boolean paused = false;
	/**
	 * Set only after the config thread has parsed the config and started loading ads.
	 */
	private volatile boolean ready = false;
	private AdProviderListener adProviderListener = null;

	/**
	 * True while no interstitial cooldown is running; it starts true so the first timed show is
	 * allowed.
	 */
	private volatile boolean timeoutPassed = true;

	/**
	 * Restores the persisted ads-removed flag, so a purchase made in an earlier session holds
	 * before any config is loaded.
	 */
	public AdProviderController(Activity activity, String url) {

		this.activity = activity;
		this.url = url;
		mAdProvidersPrefs = activity.getSharedPreferences(
				AD_PROVIDERS_CACHE_PROPERTY, Context.MODE_PRIVATE);
		adsRemoved = mAdProvidersPrefs.getBoolean(REMOVE_ADS_PROPERTY,
				adsRemoved);

	}

	public void setBillingProcessor(Billing billingProcessor) {
		this.billingProcessor = billingProcessor;
	}

	public AdProviderListener getAdProviderListener() {
		return adProviderListener;
	}

	public void setAdProviderListener(
			AdProviderListener adProviderListener) {
		this.adProviderListener = adProviderListener;
	}

	/**
	 * Only the change from false to true tears ads down. The banner view is removed on the UI
	 * thread, and onDestroy runs while adsRemoved is still false, so its guard lets the networks'
	 * destroy hooks run. The field is set and committed afterwards; passing false just persists
	 * it.
	 */
	public void setAdsRemoved(boolean adsRemovedProperty) {

		if (adsRemovedProperty && !adsRemoved) {
			if (bannerView != null && viewGroup != null) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try{
							viewGroup.removeView(bannerView);
						}catch(Exception e){

						}
					}
				});
			}
				onDestroy(activity);
		}

		SharedPreferences.Editor editor = mAdProvidersPrefs.edit();
		editor.putBoolean(REMOVE_ADS_PROPERTY, adsRemovedProperty);
		adsRemoved = adsRemovedProperty;
		editor.commit();
	}

	public boolean isAdsRemoved() {

		return adsRemoved;
	}

	public void downloadSaveConfigFile() {
		downloadSaveConfigFile(url);
	}

	/**
	 * Does nothing once ads are removed. The download and cache happen only when the network is
	 * up, and their failures are ignored; the finally block then loads whatever config
	 * openConfigFile finds.
	 */
	private void downloadSaveConfigFile(final String url) {
		if (!adsRemoved) {
			Thread configThread = new Thread(new Runnable() {
				String data = null;

				@Override
				public void run() {
					try {
						if (ConnectivityUtils.isNetworkAvailable(activity)) {
							data = getUrlContents(url);
							saveConfigFile(configFileName, data);
						}
					} catch (Exception e) {
					} finally {
						// Fall back to the cached or bundled config when the download fails
						try {
							// The config must be parsed before loadAllInter and loadSetBanner read
							// it; if any step throws, ready stays false.
							setAdsProvider(getDataFormConfigInput(openConfigFile(configFileName)));
							loadAllInter();
							loadSetBanner();
							ready = true;
						} catch (Exception e) {
						}
					}
				}
			});
			configThread.start();
		}
	}

	/**
	 * The registered adapter builds every AdProviderAbstract in the JSON and is given the activity
	 * to do so.
	 */
	synchronized private void setAdsProvider(String data) {

		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(AdProviderAbstract.class, new AdProviderAdapter(activity));
		Gson gson = gsonBuilder.create();
		config = gson.fromJson(data, Config.class);
		removeDisabledProviders();
	}

	private void removeDisabledProviders() {
		Vector<Interstitial> interstitials = config.getInterstitials();
		Vector<Banner> banners = config.getBanners();
		for (int i = 0; i < interstitials.size(); i++) {

			for (int j = 0; j < interstitials.get(i).getProviders().size(); j++) {

				// After a removal the later entries shift down, so j is set to -1 and the loop's
				// increment restarts the scan at 0. With weights 5, -1, -1, the first removal
				// leaves 5, -1, and the rescan removes the other.
				if (interstitials.get(i).getProviders().get(j).getWeight() == PROVIDER_DISABLED) {
					interstitials.get(i).getProviders().remove(interstitials.get(i).getProviders().get(j));
					j = -1;
				}
			}
		}

		for (int i = 0; i < banners.size(); i++) {

			for (int j = 0; j < banners.get(i).getProviders().size(); j++) {

				if (banners.get(i).getProviders().get(j).getWeight() == PROVIDER_DISABLED) {
					banners.get(i).getProviders().remove(banners.get(i).getProviders().get(j));
					j = -1;
				}
			}
		}
	}

	/**
	 * MODE_PRIVATE replaces any earlier file; the bytes use the platform default charset.
	 */
	private void saveConfigFile(String filename, String jsonFile) throws IOException {
		FileOutputStream outputStream = activity.openFileOutput(filename, Context.MODE_PRIVATE);
		outputStream.write(jsonFile.getBytes());
		outputStream.close();
	}

	/**
	 * frequency acts as a percentage: nextInt(100) gives 0 to 99, so frequency 30 is true for 30
	 * of the 100 values, 0 is never true, and 100 or more is always true.
	 */
	private boolean shouldShowAdd(int frequency) {
		Random random = new Random();
		int number = random.nextInt(100);
		if (number < frequency) {
			return true;
		} else {
			return false;
		}
	}

	private void cancel() {
		canceled = true;
	}

	/**
	 * Shows at most one interstitial per cooldown. It returns null without telling anyone while
	 * the config isn't ready or a cooldown runs, and it reports an error if ads are removed.
	 */
	public AdProviderAbstract showCachedInterstitialAfterTimeout(String inter_location) {
		AdProviderAbstract showingInterstitial = null;
		if (ready) {
			if (adsRemoved) {
				if (adProviderListener != null) {
					adProviderListener.onInterstitialError();
				}
			} else if (timeoutPassed){
				timeoutPassed = false;
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Counts only unpaused 100 ms ticks, so a first-interstitial timeout of
						// 3000 ends after 30 unpaused ticks. Only the first interstitial's timeout
						// counts, whatever location is shown.
						int timePassed = 0;

						// A config without interstitials has no timeout to wait for.
						while (!canceled && !config.getInterstitials().isEmpty()
								&& timePassed < config.getInterstitials().get(0).getTimeout()) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (!paused)
								timePassed += 100;
						}
						timeoutPassed = true;
					}
				}).start();
				// The show runs at once on the calling thread; the cooldown thread only holds off
				// later calls.
				if (!canceled)
					showingInterstitial = showCachedInterstitial(inter_location);
			}
		}
		return showingInterstitial;
	}

	/**
	 * Finds the first config entry for the location, rolls its frequency, then shows the first
	 * ready provider in a weighted random order. Each path that shows nothing notifies the
	 * listener, if set, through onInterstitialError. After an attempt, all interstitial caches are
	 * reloaded.
	 */
	public AdProviderAbstract showCachedInterstitial(String inter_location) {

		AdProviderAbstract showingInterstitial = null;
		try {
			if (!adsRemoved) {
				Vector<AdProviderAbstract> providersToShow = null;

				Vector<Interstitial> interstitials = config
						.getInterstitials();

				for (int i = 0; i < interstitials.size(); i++) {
					if (interstitials.get(i).getLocation().equals(inter_location)) {
						if (shouldShowAdd(interstitials.get(i).getFrequency())) {
							providersToShow = interstitials.get(i).getProviders();
						} else {
							if (adProviderListener != null) {
								adProviderListener.onInterstitialError();
							}
							return showingInterstitial;
						}
						break;
					}
				}

				if (providersToShow == null) {
					if (adProviderListener != null) {
						adProviderListener.onInterstitialError();
					}
					return showingInterstitial;
				}
				providersToShow = sortAdProviders(providersToShow);

				for (int i = 0; i < providersToShow.size(); i++) {

					if (providersToShow.get(i).isReadyToShowAdd()) {
						showingInterstitial = providersToShow.get(i);
						// Registering this controller routes the provider's load, error and
						// dismiss callbacks through the relay methods below.
						showingInterstitial.setAdProviderListener(this);
						showingInterstitial.showInterstitial();
						break;
					}
				}
				if (showingInterstitial == null && adProviderListener != null) {
					adProviderListener.onInterstitialError();
				}
				// Refills the caches, including the one just shown; a provider shared by several
				// locations is loaded once.
				loadAllInter();

			} else {
				if (adProviderListener != null) {
					adProviderListener.onInterstitialError();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Such as a call before the config is loaded: the listener still hears of it.
			if (adProviderListener != null) {
				adProviderListener.onInterstitialError();
			}
		}
		return showingInterstitial;
	}

	/**
	 * Weighted ordering without replacement: it draws from a clone so the config's vector stays
	 * untouched, and removes each pick. With weights 3 and 1, the first provider leads about three
	 * times in four.
	 */
	private Vector<AdProviderAbstract> sortAdProviders(Vector<AdProviderAbstract> providersToShowVector) {

		Vector<AdProviderAbstract> providersToShowVectorPriority = new Vector<>();
		Vector<AdProviderAbstract> providersToShowVectorClone = (Vector<AdProviderAbstract>)providersToShowVector.clone();
		while (providersToShowVectorClone.size() > 0){
			AdProviderAbstract providerToShow = getRandomProvider(providersToShowVectorClone);
			providersToShowVectorPriority.add(providerToShow);
			providersToShowVectorClone.remove(providerToShow);
		}
		return providersToShowVectorPriority;
	}

	/**
	 * Sums the weights, takes r uniformly in [0, sum), and subtracts the weights in order until r
	 * drops to 0 or below. With weights 3 and 1, an r up to 3 picks index 0, and an r above 3
	 * picks index 1.
	 */
	private AdProviderAbstract getRandomProvider(List<AdProviderAbstract> providersToShowVectorClone) {
		int index = -1;
		double max = 0;
		for (int i = 0; i < providersToShowVectorClone.size(); i++) {
			max += providersToShowVectorClone.get(i).getWeight();
		}
		double r = Math.random() * max;
			for (int i = 0; i < providersToShowVectorClone.size(); i++) {
				r -= providersToShowVectorClone.get(i).getWeight();
				if (r <= 0) {
				index = i;
				break;
			}
		}
		return providersToShowVectorClone.get(index);
	}

	/**
	 * The same weighted draw over a float array, returning the index; an empty array yields -1.
	 */
	private int getIndex(float[] val) {
		int index = -1;
		double max = 0;
		for (int i = 0; i < val.length; i++) {
			max += val[i];
		}
		double r = Math.random() * max;
		for (int i = 0; i < val.length; i++) {
			r -= val[i];
			if (r <= 0) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Prefers the downloaded copy in app storage and falls back to the bundled asset of the same
	 * name.
	 */
	private InputStream openConfigFile(String fileName) throws IOException {

		InputStream inputStream = null;
		try {
			inputStream = activity.openFileInput(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (inputStream == null) {
			inputStream = activity.getAssets().open(fileName);
		}
		return inputStream;
	}

	/**
	 * Each line gets a trailing newline, so the result ends with one. Both readers are closed even
	 * on failure, and errors while closing are ignored.
	 */
	private String getDataFormConfigInput(InputStream inputStream)
			throws IOException {

		StringBuilder buf = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(inputStream));
			String str;

			while ((str = br.readLine()) != null) {
				buf.append(str + "\n");
			}
		} finally {
			try {
				br.close();
			} catch (Exception e2) {
			}
			try {
				inputStream.close();
			} catch (Exception e3) {
			}
		}
		return buf.toString();
	}

	/**
	 * Uses the connection's default settings; any IO failure propagates to the config thread,
	 * which ignores it.
	 */
	private String getUrlContents(String theUrl) throws IOException {
		URL url = new URL(theUrl);
		URLConnection connection = url.openConnection();
		return getDataFormConfigInput(connection.getInputStream());
	}

	/**
	 * Lifecycle hooks are forwarded only while ads aren't removed. onCreate reaches six networks,
	 * onStart through onStop reach four, and onDestroy reaches five.
	 */
	public void onCreate(Activity activity) {
		if (!adsRemoved) {
			AmazonAdProvider.onCreate(activity);
			ChartBoostProvider.onCreate(activity);
			ApplovinProvider.onCreate(activity);
			InmobiProvider.onCreate(activity);
			FacebookProvider.onCreate(activity);
			BeldelixAdProvider.onCreate(activity);
		}
	}

	public void onStart(Activity activity) {
		if (!adsRemoved) {
			ChartBoostProvider.onStart(activity);
			ApplovinProvider.onStart(activity);
			InmobiProvider.onStart(activity);
			FacebookProvider.onStart(activity);
		}
	}

	public void onRestart(Activity activity) {
		if (!adsRemoved) {
			ChartBoostProvider.onRestart(activity);
			ApplovinProvider.onRestart(activity);
			InmobiProvider.onRestart(activity);
			FacebookProvider.onRestart(activity);
		}
	}

	/**
	 * pause and unpause freeze and resume the interstitial cooldown count without touching the
	 * networks.
	 */
	public void pause() {
		paused = true;
	}

	public void unpause() {
		paused = false;
	}

	public void onResume(Activity activity) {
		if (!adsRemoved) {
			ChartBoostProvider.onResume(activity);
			ApplovinProvider.onResume(activity);
			InmobiProvider.onResume(activity);
			FacebookProvider.onResume(activity);
		}
	}

	public void onPause(Activity activity) {
		if (!adsRemoved) {
			ChartBoostProvider.onPause(activity);
			ApplovinProvider.onPause(activity);
			InmobiProvider.onPause(activity);
			FacebookProvider.onPause(activity);
		}
	}

	public void onStop(Activity activity) {
		if (!adsRemoved) {
			ChartBoostProvider.onStop(activity);
			ApplovinProvider.onStop(activity);
			InmobiProvider.onStop(activity);
			FacebookProvider.onStop(activity);
		}
	}

	public void onDestroy(Activity activity) {
		// cancel runs even when ads are removed and ends any cooldown loop at its next tick.
		// canceled is never reset, so later timed shows on this controller show nothing.
		cancel();
		if (!adsRemoved) {
			ChartBoostProvider.onDestroy(activity);
			ApplovinProvider.onDestroy(activity);
			InmobiProvider.onDestroy(activity);
			FacebookProvider.onDestroy(activity);
			AmazonAdProvider.onDestroy(activity);
		}
	}

	/**
	 * Each listed network gets the event, but only ChartBoost's answer decides whether it was
	 * consumed.
	 */
	public boolean onBackPressed(Activity activity) {
		if (!adsRemoved) {
			ApplovinProvider.onBackPressed(activity);
			InmobiProvider.onBackPressed(activity);
			FacebookProvider.onBackPressed(activity);
			return ChartBoostProvider.onBackPressed(activity);
		}
		else {
			return false;
		}
	}

	/**
	 * Loads each provider name once across every location, using the first config entry that names
	 * it.
	 */
	public void loadAllInter() {
		if (!adsRemoved) {
			Vector<String> alreadyLoadedProviders = new Vector<>();
			if (config != null) {
				Vector<Interstitial> interstitials = config
						.getInterstitials();

				for (int i = 0; i < interstitials.size(); i++) {

					for (int j = 0; j < interstitials.get(i).getProviders()
							.size(); j++) {

						String provider = interstitials.get(i).getProviders()
								.get(j).getProvider();
						if (!alreadyLoadedProviders.contains(provider)) {
							alreadyLoadedProviders.add(provider);
							interstitials.get(i).getProviders().get(j)
									.loadInterstitialToCache();
						}
					}
				}
			}
		}
	}

	/**
	 * Only records the target. loadSetBanner uses these values on the config thread, so this must
	 * be called before that thread reaches it, or no banner is attached.
	 */
	public void setBanner(final String location_banner,
			final ViewGroup viewGroup) {

		this.viewGroup = viewGroup;
		location = location_banner;
	}

	private void loadSetBanner() {
		if (!adsRemoved && config != null) {

			Vector<Banner> banners = config.getBanners();

			for (int i = 0; i < banners.size(); i++) {

				// With no location set, equals(null) is false for every entry, so no banner is
				// chosen.
				if (banners.get(i).getLocation().equals(location)) {

					bannerProviders = banners.get(i).getProviders();
					break;
				}
			}
			// No banner configured for this location
			if (bannerProviders == null || bannerProviders.isEmpty()) {
				return;
			}
			// The sorted copy replaces the config's vector, so the fallback order in onBannerError
			// follows this draw.
			bannerProviders = sortAdProviders(bannerProviders);
			loadedBannerIndex = 0;
			bannerProvider = bannerProviders.elementAt(loadedBannerIndex);
			bannerProvider.setAdProviderListener(this);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (adsRemoved) {
							return;
						}
						bannerView = bannerProvider.loadBanner();
						// Detaching first avoids adding a view that is already a child of
						// viewGroup, which addView rejects.
						viewGroup.removeView(bannerView);
						viewGroup.addView(bannerView);
						bannerProvider.showBanner();
					}catch (Exception e){

					}
				}
			});
		}
	}

	@Override
	public void interstitialLoaded() {
		if (adProviderListener != null) {
			adProviderListener.interstitialLoaded();
		}
	}

	@Override
	public void bannerLoaded() {
	}

	/**
	 * Moves to the next provider in the sorted order; once the list is used up, the slot stays
	 * empty. The index is advanced here and read later on the UI thread.
	 */
	@Override
	public void onBannerError() {

		if (!adsRemoved) {
			loadedBannerIndex++;
			if (bannerProviders != null && bannerProviders.size() > loadedBannerIndex) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (!adsRemoved) {
								bannerProvider = bannerProviders
										.elementAt(loadedBannerIndex);
								bannerProvider.setAdProviderListener(AdProviderController.this);
								viewGroup.removeView(bannerView);
								bannerView = bannerProvider.loadBanner();
								viewGroup.addView(bannerView);
								bannerProvider.showBanner();
							}
						} catch (Exception e) {
						}
					}
				});
			}
		}
	}

	@Override
	public void onInterstitialError() {
		if (adProviderListener != null) {
			adProviderListener.onInterstitialError();
		}
	}

	@Override
	public void onInterstitialDismissed() {
		if (adProviderListener != null) {
			adProviderListener.onInterstitialDismissed();
		}
	}

	/**
	 * A persisted counter decides when the remove-ads dialog appears. With skip count 2, calls see
	 * the counts 0 and 1, and the third call shows the dialog and resets the count to 0. Skip
	 * count -1 disables the dialog and resets the counter.
	 */
	public void showRemoveDialog() {

		if (!adsRemoved) {
			SharedPreferences.Editor editor = null;
			if (activity != null && config != null) {
				mAdProvidersPrefs = activity.getSharedPreferences(
						AD_PROVIDERS_CACHE_PROPERTY, Context.MODE_PRIVATE);
				dialogWasShown = mAdProvidersPrefs.getInt(
						AD_REMOVAL_DIALOG_SHOWED, 0);
				editor = mAdProvidersPrefs.edit();
				if (config.getRemove_ads_dialog_skip_count() == -1) {
					if (dialogWasShown != 0) {
						editor.putInt(AD_REMOVAL_DIALOG_SHOWED, 0);
						editor.commit();
					}
					return;
				}
			}

			if (activity != null && config != null && dialogWasShown >= config.getRemove_ads_dialog_skip_count() && billingProcessor != null) {

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							final RemoveAdsDialog rad = new RemoveAdsDialog(
									activity, billingProcessor);
							rad.setCanceledOnTouchOutside(false);
							rad.setPrice(billingProcessor.getPriceText());
							rad.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							rad.show();
						} catch (Exception e) {
						}
					}
				});
				dialogWasShown = 0;
			} else {
				dialogWasShown++;
			}
			// Without an activity or config no editor exists, so the count changes only in memory.
			if (editor != null) {
				editor.putInt(AD_REMOVAL_DIALOG_SHOWED, dialogWasShown);
				editor.commit();
			}
		}
	}
}
