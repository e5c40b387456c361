/*
 * Dagger members-injection binding for BookPageFragment. attach asks the linker for the Bus,
 * BookContainer and Picasso bindings by key. getDependencies reports those bindings as member
 * dependencies. injectMembers copies each binding's instance into the matching fragment field, so
 * attach must have run first.
 */
package com.beldelix.lol3dbook.ui.fragment;

import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;
import com.beldelix.lol3dbook.data.model.BookContainer;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class BookPageFragment$$InjectAdapter extends Binding<BookPageFragment>
    implements MembersInjector<BookPageFragment> {
  private Binding<Bus> bus;
  private Binding<BookContainer> bookContainer;
  private Binding<Picasso> picasso;

  public BookPageFragment$$InjectAdapter() {
    // Passes no provide key, so this binding only injects members and never constructs the
    // abstract fragment; false marks it as not a singleton.
    super(null, "members/com.beldelix.lol3dbook.ui.fragment.BookPageFragment", false, BookPageFragment.class);
  }

  @Override public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", BookPageFragment.class, getClass().getClassLoader());
    bookContainer = (Binding<BookContainer>) linker.requestBinding("com.beldelix.lol3dbook.data.model.BookContainer", BookPageFragment.class, getClass().getClassLoader());
    picasso = (Binding<Picasso>) linker.requestBinding("com.squareup.picasso.Picasso", BookPageFragment.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(bus);
    injectMembersBindings.add(bookContainer);
    injectMembersBindings.add(picasso);
  }

  @Override public void injectMembers(BookPageFragment object) {
    object.bus = bus.get();
    object.bookContainer = bookContainer.get();
    object.picasso = picasso.get();
  }

}
