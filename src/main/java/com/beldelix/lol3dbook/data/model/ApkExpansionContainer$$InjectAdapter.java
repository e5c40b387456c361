/*
 * Dagger binding that builds ApkExpansionContainer through its injected constructor. The linker
 * first calls attach to resolve the Context binding, and getDependencies then reports that
 * binding. After that, get builds a new container from the resolved Context on every call.
 */
package com.beldelix.lol3dbook.data.model;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing {@code ApkExpansionContainer}'s injectable constructor.
 */
public final class ApkExpansionContainer$$InjectAdapter extends Binding<ApkExpansionContainer> implements Provider<ApkExpansionContainer> {
  private Binding<Context> context;

  public ApkExpansionContainer$$InjectAdapter() {
    super("com.beldelix.lol3dbook.data.model.ApkExpansionContainer", "members/com.beldelix.lol3dbook.data.model.ApkExpansionContainer", false, ApkExpansionContainer.class);
  }

  @Override public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", ApkExpansionContainer.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override public ApkExpansionContainer get() {
    // Works only after attach has run, because context is null before then.
    ApkExpansionContainer result = new ApkExpansionContainer(context.get());
    return result;
  }

}
