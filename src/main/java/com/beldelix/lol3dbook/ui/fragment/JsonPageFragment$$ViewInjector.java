/*
 * Binds the title and picture views of a JsonPageFragment from the given source. inject looks up
 * each required view by id and casts it into the matching field, and the lookup fails if the id is
 * missing from the layout. reset nulls both fields.
 */
package com.beldelix.lol3dbook.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.beldelix.lol3dbook.R;

public class JsonPageFragment$$ViewInjector<T extends JsonPageFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txtTitle, "field 'txtTitle'");
    view = finder.findRequiredView(source, R.id.imgPicture, "field 'imgPicture'");
    target.imgPicture = finder.castView(view, R.id.imgPicture, "field 'imgPicture'");
  }

  @Override public void reset(T target) {
    target.txtTitle = null;
    target.imgPicture = null;
  }
}
