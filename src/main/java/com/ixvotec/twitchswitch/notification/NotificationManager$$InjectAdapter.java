/*
 * Lets Dagger construct NotificationManager. attach asks the linker for the android.app.Service
 * binding, and getDependencies reports that binding so the graph can link and validate it. get
 * builds a new NotificationManager from the binding's current value. attach must run before get,
 * because the service field is null until then.
 */
package com.ixvotec.twitchswitch.notification;

import android.app.Service;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from the generated class to a {@link javax.inject.Provider} that
 * returns
 * instances. This delegates to the constructors and fields annotated with
 * {@link javax.inject.Inject}.
 */
public final class NotificationManager$$InjectAdapter extends
		Binding<NotificationManager> implements
		Provider<NotificationManager> {
	private Binding<Service> service;

	@SuppressWarnings("unchecked")
	public NotificationManager$$InjectAdapter() {
		// The false flag means not singleton, so each get creates a fresh NotificationManager.
		super(
				"com.ixvotec.twitchswitch.notification.NotificationManager",
				"members/com.ixvotec.twitchswitch.notification.NotificationManager",
				false, NotificationManager.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		service = (Binding<Service>) linker.requestBinding(
				"android.app.Service", NotificationManager.class,
				getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		getBindings.add(service);
	}

	@Override
	public NotificationManager get() {
		NotificationManager result = new NotificationManager(service.get());

		return result;
	}

}
