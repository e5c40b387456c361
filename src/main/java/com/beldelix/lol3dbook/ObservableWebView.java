package com.beldelix.lol3dbook;

import android.content.Context;
import android.webkit.WebView;

/**
 * Book page WebView whose scrolling can be switched off, e.g. while a dialog is shown over the
 * page.
 */
public class ObservableWebView extends WebView {
    /**
     * Scrolling is on until setEnableScroll(false) is called.
     */
    private boolean enableScroll = true;

    public ObservableWebView(Context context) {
        super(context);
    }

    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Ignored while scrolling is off, so the page keeps its position.
        if (enableScroll) {
            super.scrollTo(x, y);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                   int maxOverScrollY, boolean isTouchEvent) {
        // Returning false without calling super drops the scroll step.
        if (!enableScroll) {
            return false;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
