/*
 * Base dialog that loads two typefaces from the app's assets on first request and keeps them for
 * reuse. It also gives subclasses a shortcut for reading string resources through the dialog's
 * context.
 */
package com.beldelix.adsprovider.data;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;

public class BaseDialog extends Dialog {

    private Fonts mFonts;

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initializeTypefaces() {
        mFonts = new Fonts();
        mFonts.robotoMedium = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoMedium.ttf");
        mFonts.goudyBookletter1911Tt = Typeface.createFromAsset(getContext().getAssets(), "fonts/goudy_bookletter_1911.otf");
    }

    /**
     * Loads both typefaces on the first call only and caches them, so later calls return the same
     * Typeface objects. A missing font file makes createFromAsset throw on that first call.
     */
    public Fonts getFonts() {
        if (mFonts == null) {
            initializeTypefaces();
        }
        return mFonts;
    }

    protected String getString(int id) {
        return getContext().getString(id);
    }


    /**
     * A non-static inner class, so only a BaseDialog creates one; initializeTypefaces fills both
     * fields directly.
     */
    public class Fonts {
        private Typeface robotoMedium;
        private Typeface goudyBookletter1911Tt;

        public Typeface getRobotoMedium() {
            return robotoMedium;
        }

        public Typeface getGoudyBookletter1911TT() {
            return goudyBookletter1911Tt;
        }
    }
}
