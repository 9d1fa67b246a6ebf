package com.ixvotec.twitchswitch.adapters;

import android.app.Activity;
import android.content.Context;

import com.ixvotec.twitchswitch.database.RedditDatabase;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for com.ixvotec.twitchswitch.adapters.RedditBrowseAdapter members. Note that this
 * implementation ignores any members from parent classes.
 */
public final class RedditBrowseAdapter$$InjectAdapter extends Binding<RedditBrowseAdapter>
    implements Provider<RedditBrowseAdapter>, MembersInjector<RedditBrowseAdapter> {

  private Binding<RedditDatabase> dbBinding;
  private Binding<Context> contextBinding;
  private Binding<Activity> activityBinding;

  public RedditBrowseAdapter$$InjectAdapter() {
    // No singleton scope. As the Javadoc says, fields of CursorAdapter and above are not injected.
    super("com.ixvotec.twitchswitch.adapters.RedditBrowseAdapter", "members/com.ixvotec.twitchswitch.adapters.RedditBrowseAdapter", false, com.ixvotec.twitchswitch.adapters.RedditBrowseAdapter.class);
  }


	/**
	 * Context for the constructor argument. It is requested under the same key as contextBinding
	 * but kept separate.
	 */
	private Binding<Context> contextParamBinding;
	
	
  /**
   * Used internally by Dagger to resolve each binding's dependencies.
   */
  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    dbBinding =
        (Binding<RedditDatabase>) linker.requestBinding("com.ixvotec.twitchswitch.database.RedditDatabase", RedditBrowseAdapter.class, getClass().getClassLoader());
    contextBinding =
        (Binding<Context>) linker.requestBinding("android.content.Context", RedditBrowseAdapter.class, getClass().getClassLoader());
    activityBinding =
        (Binding<Activity>) linker.requestBinding("android.app.Activity", RedditBrowseAdapter.class, getClass().getClassLoader());

    contextParamBinding = (Binding<Context>) linker.requestBinding("android.content.Context", RedditBrowseAdapter.class, getClass().getClassLoader());
    
  }

  /**
   * Used internally by Dagger to resolve transitive dependencies for injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The constructor argument is a get binding; the three fields are member injections.
    getBindings.add(contextParamBinding);
    injectMembersBindings.add(dbBinding);
    injectMembersBindings.add(contextBinding);
    injectMembersBindings.add(activityBinding);
    
  }
  /**
   * Used internally by Dagger to create and inject an instance.
   */
  @Override
  public RedditBrowseAdapter get() {
    // Fields are set after construction, so _db, _context and _activity are null inside the
    // constructor.
    RedditBrowseAdapter result = new RedditBrowseAdapter(contextParamBinding.get());
    injectMembers(result);
    return result;
  }

  /**
   * Used internally by Dagger to inject members.
   */
  @Override
  public void injectMembers(RedditBrowseAdapter object) {
    object._db = dbBinding.get();
    object._context = contextBinding.get();
    object._activity = activityBinding.get();
    
  }

}
