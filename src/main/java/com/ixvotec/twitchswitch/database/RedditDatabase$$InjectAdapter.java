/*
 * Dagger binding that builds a RedditDatabase from an injected Context; attach must run before get
 * so the Context binding is resolved, and getDependencies reports that binding to the graph.
 */
package com.ixvotec.twitchswitch.database;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding that provides RedditDatabase by injecting a Context into its constructor.
 */
public final class RedditDatabase$$InjectAdapter extends Binding<RedditDatabase> implements Provider<RedditDatabase>
{
    private Binding<Context> context;

    public RedditDatabase$$InjectAdapter()
    {
        // The false argument marks the binding as not singleton, so each get call constructs a new
        // RedditDatabase.
        super("com.ixvotec.twitchswitch.database.RedditDatabase", "members/com.ixvotec.twitchswitch.database.RedditDatabase", false, RedditDatabase.class);
    }

    @Override
    public void attach(Linker linker)
    {
        context = (Binding<Context>) linker.requestBinding("android.content.Context", RedditDatabase.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        getBindings.add(context);
    }

    @Override
    public RedditDatabase get()
    {
        return new RedditDatabase(context.get());

    }

}
