/*
 * Plays one YouTube video full screen by loading YouTube's embed page for a given video id in a
 * plain WebView. Callers use startYoutubeActivity, which packs the id and the autoplay flag into
 * Intent extras that onCreate reads back. When autoplay is on, the flag does two things: it lifts
 * the WebView's gesture rule for media and it adds the autoplay query to the URL.
 */
package com.beldelix.lol3dbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays one YouTube video full screen through YouTube's embed page in a WebView.
 */
public class YoutubeActivity extends Activity {
    public static final String EXTRA_VIDEO_ID = "videoId";
    public static final String EXTRA_AUTOPLAY = "autoplay";
    private static final String EMBED_URL = "https://www.youtube.com/embed/";

    public static void startYoutubeActivity(Activity activity, String videoId, boolean autoplay) {
        Intent intent = new Intent(activity, YoutubeActivity.class);
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, so it comes ahead of
        // everything else in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String videoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);
        // Defaults to false when the extra is missing, so the video then waits for a tap.
        boolean autoplay = getIntent().getBooleanExtra(EXTRA_AUTOPLAY, false);

        WebView webView = new WebView(this);
        // The embed page runs its player in JavaScript and shows nothing useful without it.
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a user gesture the WebView would hold the video back, so autoplay lifts that
        // requirement. The setting exists from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(!autoplay);
        }
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);

        // For id abc with autoplay on, the result is EMBED_URL followed by abc?autoplay=1; with
        // autoplay off, just EMBED_URL followed by abc.
        String url = EMBED_URL + videoId;
        if (autoplay) {
            url += "?autoplay=1";
        }
        webView.loadUrl(url);
    }
}
