package com.beldelix.lol3dbook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldelix.lol3dbook.data.model.AboutPageInterface;
import com.beldelix.lol3dbook.data.model.ApkExpansionContainer;
import com.beldelix.lol3dbook.data.model.BookInterface;
import com.beldelix.lol3dbook.data.model.BookPage;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Class that represents adapter of book pages.
 */
@SuppressWarnings("deprecation")
public class BookPageAdapter extends PagerAdapter {

    private ApkExpansionContainer apkExpansionContainer = null;
    private LinkedHashMap<String, BookPage> bookPages = new LinkedHashMap<String, BookPage>();
    /**
     * Refers only to the most recently created page; each instantiateItem call overwrites it.
     */
    private ObservableWebView webView = null;
    /**
     * Applied to each WebView when it is created, so a change reaches existing pages only after
     * they are rebuilt.
     */
    private TextSize textSize = TextSize.NORMAL;
    private SharedPreferences sharedPref = null;
    private Activity activity;

    public static final String VALUE_WEB_FONT_SIZE = "webFontSize";

    public BookPageAdapter(Activity activity, ApkExpansionContainer apkExpansionContainer) throws IOException, XmlPullParserException {
        this.activity = activity;
        this.sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        this.apkExpansionContainer = apkExpansionContainer;
        // parseBookPages must run before getBookPages so that the returned map is filled.
        this.apkExpansionContainer.parseBookPages();
        this.bookPages = this.apkExpansionContainer.getBookPages();
        // A missing key falls back to NORMAL. A stored string that is not the name of a TextSize
        // constant makes valueOf throw IllegalArgumentException.
        this.textSize = TextSize.valueOf(sharedPref.getString(VALUE_WEB_FONT_SIZE, TextSize.NORMAL.name()));
    }

    public LinkedHashMap<String, BookPage> getBookPages() {
        return bookPages;
    }

    public void setBookPages(LinkedHashMap<String, BookPage> bookPages) {
        this.bookPages = bookPages;
    }


    @Override
    public int getCount() {
        return bookPages.size();
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        String html = "";

        this.webView = new ObservableWebView(activity);
        this.webView.getSettings().setTextSize(textSize);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new BookWebClient());
        this.webView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        this.webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.webView.addJavascriptInterface(new BookInterface(activity, this), "Android");
        this.webView.addJavascriptInterface(new AboutPageInterface(activity), "About");

        try {
            // Positions follow the map's insertion order, so position 2 is the third page added.
            BookPage bookPage = (BookPage) bookPages.values().toArray()[position];
            html = this.apkExpansionContainer.getHtmlPagePath(bookPage.getPagePath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.webView.loadUrl(html);
        ((ViewPager) collection).addView(this.webView, 0);

        // The page view itself is the key object returned to the pager, which is why
        // isViewFromObject compares by identity.
        return this.webView;
    }

    /**
     * Method for changing webView font size
     *
     * @param textSize webView font size.
     * @param viewPager used for refreshing.
     */
    public void setWebFontSize(TextSize textSize, ViewPager viewPager) {
        // Only a size different from the current one is saved and triggers a rebuild.
        if(!this.textSize.equals(textSize)) {
            this.textSize = textSize;

            SharedPreferences.Editor editor = this.sharedPref.edit();
            editor.putString(VALUE_WEB_FONT_SIZE, textSize.name()).commit();
            editor.commit();

            // Setting the adapter again discards the current page views and returns the pager to
            // the start. The index is therefore saved first and restored afterwards, and the
            // recreated views pick up the new textSize.
            int currentIndex = viewPager.getCurrentItem();
            viewPager.setAdapter(this);
            viewPager.setCurrentItem(currentIndex);
        }
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // Nothing from the adapter is added to the pager's saved state.
        return null;
    }

    private View mCurrentView;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this with the page it is showing, so mCurrentView tracks the visible
        // WebView.
        mCurrentView = (View) object;
    }

    /**
     * Requires setPrimaryItem to have run, because mCurrentView is null until then. The cast holds
     * because instantiateItem creates only ObservableWebView pages.
     */
    public void setCurrentWebViewScrollable(boolean enable) {
        ((ObservableWebView)mCurrentView).setEnableScroll(enable);
    }

    /**
     * Class for WebViewClient.
     */
    @SuppressWarnings("deprecation")
    private class BookWebClient extends WebViewClient {

        @Override
        @SuppressWarnings("deprecation")
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if(url.startsWith("book://")) {

                InputStream webResource = null;

                try {
                    webResource = apkExpansionContainer.getPageResource(url.replace("book://", ""));
                } catch (IOException e) {

                }

                return new WebResourceResponse("text/html", "UTF-8", webResource);
            }
            else {
                // Any other URL is loaded the default way.
                return super.shouldInterceptRequest(view, url);
            }
        }
    }

}
