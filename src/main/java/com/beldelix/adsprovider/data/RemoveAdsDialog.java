/*
 * Offers the user a purchase that removes ads, with all text in the base dialog's Goudy typeface.
 * The constructor loads that typeface and keeps the activity and billing object. setPrice must be
 * called before the dialog is first shown, because onCreate formats the price into the description
 * at that point. Yes starts a purchase unless one is already recorded, both buttons then close the
 * dialog, and the back key does nothing.
 */
package com.beldelix.adsprovider.data;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.beldelix.Billing;
import com.beldelix.lol3dbook.R;

public class RemoveAdsDialog extends BaseDialog {
    private Typeface mTypefaceGoudy;
    private String price;
    private Activity mainActivity = null;
    private Billing billingProcessor = null;

    public RemoveAdsDialog(Activity context, Billing billingProcessor) {
        super(context);
        this.mainActivity = context;
        // getFonts reads the font assets here, during construction, before onCreate runs.
        this.mTypefaceGoudy = getFonts().getGoudyBookletter1911TT();
        this.billingProcessor = billingProcessor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window rejects feature requests once content is set, so this must come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_remove_ads);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initTitle();
        initContent();
    }

    private void initTitle() {
        TextView tvRemoveAdsTitle = (TextView) findViewById(R.id.tv_remove_ads_title);
        tvRemoveAdsTitle.setTypeface(mTypefaceGoudy, Typeface.BOLD);
    }

    private void initContent() {

        TextView tvRemoveAdsDescription = (TextView) findViewById(R.id.tv_remove_ads_description);
        tvRemoveAdsDescription.setTypeface(mTypefaceGoudy, Typeface.NORMAL);
        // The price is read here, once, when the dialog is created, so a setPrice call after that
        // does not change the text already shown.
        tvRemoveAdsDescription.setText(Html.fromHtml(String.format(getString(R.string.remove_ads), price)));

        Button buttonYes = (Button) findViewById(R.id.button_yes);
        buttonYes.setTypeface(mTypefaceGoudy);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With no activity or billing object there is nothing to buy, so the dialog just
                // closes.
                if(mainActivity != null && billingProcessor != null){
                    // The purchase is skipped when one is already recorded; the dialog closes
                    // straight after the purchase call, whatever that call's outcome.
                    if(!billingProcessor.isPurchased()) {
                        billingProcessor.purchase();
                    }

                    dismiss();

                } else {
                    dismiss();
                }
            }
        });

        Button buttonNo = (Button) findViewById(R.id.button_no);
        buttonNo.setTypeface(mTypefaceGoudy);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

    }

    /**
     * Empty override, so the back key cannot close the dialog and the user must press Yes or No.
     */
    @Override
    public void onBackPressed() {}

    public void setPrice(String price) {
        this.price = price;
    }
}
