/*
 * Dagger binding that both creates and member-injects JsonPageFragment. attach requests the
 * JsonPageModel binding and the members binding of BookPageFragment. get builds the fragment with
 * its no-argument constructor and injects it. injectMembers sets pageModel and then hands the
 * object to the BookPageFragment binding, which fills bus, bookContainer and picasso.
 */
package com.beldelix.lol3dbook.ui.fragment;

import com.beldelix.lol3dbook.data.model.JsonPageModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class JsonPageFragment$$InjectAdapter extends Binding<JsonPageFragment>
    implements Provider<JsonPageFragment>, MembersInjector<JsonPageFragment> {
  private Binding<JsonPageModel> pageModel;
  private Binding<BookPageFragment> supertype;

  public JsonPageFragment$$InjectAdapter() {
    super("com.beldelix.lol3dbook.ui.fragment.JsonPageFragment", "members/com.beldelix.lol3dbook.ui.fragment.JsonPageFragment", false, JsonPageFragment.class);
  }

  @Override public void attach(Linker linker) {
    pageModel = (Binding<JsonPageModel>) linker.requestBinding("com.beldelix.lol3dbook.data.model.JsonPageModel", JsonPageFragment.class, getClass().getClassLoader());
    supertype = (Binding<BookPageFragment>) linker.requestBinding("members/com.beldelix.lol3dbook.ui.fragment.BookPageFragment", JsonPageFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(pageModel);
    injectMembersBindings.add(supertype);
  }

  @Override public JsonPageFragment get() {
    JsonPageFragment result = new JsonPageFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(JsonPageFragment object) {
    object.pageModel = pageModel.get();
    // The superclass fields are filled by the BookPageFragment binding, so an injected field added
    // there needs no change in this class.
    supertype.injectMembers(object);
  }

}
