/*
 * Binds and clears the advertisement image of an AdvertisementDialogFragment: inject finds the
 * required imgAd view in the source and casts it into the field, and reset nulls it.
 */
package com.beldelix.lol3dbook.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.beldelix.lol3dbook.R;

public class AdvertisementDialogFragment$$ViewInjector<T extends AdvertisementDialogFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imgAd, "field 'imgAd'");
    target.imgAd = finder.castView(view, R.id.imgAd, "field 'imgAd'");
  }

  @Override public void reset(T target) {
    target.imgAd = null;
  }
}
