/*
 * Shows an advertisement as a dialog with no title and a blue background. newInstance stores the
 * Advertisement constant's name in the arguments, and onCreate turns it back into the enum, so the
 * fragment must be built through newInstance or with that argument set. onCreateDialog builds the
 * dialog and binds its image view, and onDestroyView releases that binding.
 */
package com.beldelix.lol3dbook.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.beldelix.lol3dbook.R;
import com.beldelix.lol3dbook.data.entity.Advertisement;

public class AdvertisementDialogFragment extends DialogFragment {
    public static final String ARG_AD_TYPE = "adType";

    private static final String TAG = AdvertisementDialogFragment.class.getSimpleName();

    @InjectView(R.id.imgAd) ImageView imgAd;

    private Advertisement advertisementType;

    public static AdvertisementDialogFragment newInstance(Advertisement adType) {
        Bundle args = new Bundle();
        args.putString(ARG_AD_TYPE, adType.name());
        AdvertisementDialogFragment fragment = new AdvertisementDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails at once when the ad type argument is absent, instead of failing later in valueOf.
        if (!getArguments().containsKey(ARG_AD_TYPE)) {
            throw new IllegalArgumentException("Missing parameter");
        }

        final String enumName = getArguments().getString(ARG_AD_TYPE, null);
        // valueOf throws IllegalArgumentException if the stored name matches no Advertisement
        // constant.
        advertisementType = Advertisement.valueOf(enumName);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_blue_background);

        dialog.setContentView(R.layout.dialog_advertisement);
        // Binds against the dialog because the content is set on the dialog and not returned as a
        // fragment view. It must come after setContentView so that imgAd can be found.
        ButterKnife.inject(this, dialog);


        switch (advertisementType) {
            case LOL_SPY:
                break;
        }

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls imgAd so the destroyed view is not kept by the fragment.
        ButterKnife.reset(this);
    }
}
