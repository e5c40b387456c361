/*
 * Dagger binding that builds JsonPageModel through its constructor. attach asks the linker for the
 * BookContainer binding, getDependencies reports it as a dependency, and get builds the model with
 * the container that binding supplies.
 */
package com.beldelix.lol3dbook.data.model;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class JsonPageModel$$InjectAdapter extends Binding<JsonPageModel> implements Provider<JsonPageModel> {
  private Binding<BookContainer> bookContainer;

  public JsonPageModel$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so each get call creates a new
    // JsonPageModel.
    super("com.beldelix.lol3dbook.data.model.JsonPageModel", "members/com.beldelix.lol3dbook.data.model.JsonPageModel", false, JsonPageModel.class);
  }

  @Override
  public void attach(Linker linker) {
    bookContainer = (Binding<BookContainer>) linker.requestBinding("com.beldelix.lol3dbook.data.model.BookContainer", JsonPageModel.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(bookContainer);
  }

  @Override
  public JsonPageModel get() {
    JsonPageModel result = new JsonPageModel(bookContainer.get());
    return result;
  }

}
