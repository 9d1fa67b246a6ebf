/*
 * Lets the Dagger 1 object graph create and fill in ChannelWrapperActivity. attach looks up one
 * binding for each of the five injected fields, plus the members binding of BaseActivity, through
 * the Linker. getDependencies reports them to the graph, and injectMembers copies each binding's
 * value into the activity's package-private fields before handing the same object to the
 * superclass binding. attach must run before get or injectMembers, because until then every
 * binding field is null.
 */
package com.ixvotec.twitchswitch.activities;

import com.ixvotec.twitchswitch.dialogs.ChromecastDialog;
import com.ixvotec.twitchswitch.dialogs.ChromecastSelectDialog;
import com.ixvotec.twitchswitch.dialogs.ChromecastVolumeDialog;
import com.ixvotec.twitchswitch.fragments.VideostreamTVFragment;
import com.ixvotec.twitchswitch.servicepipe.activity.ChannelWrapperConnector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ChannelWrapperActivity$$InjectAdapter extends Binding<ChannelWrapperActivity> implements Provider<ChannelWrapperActivity>, MembersInjector<ChannelWrapperActivity> {
  /**
   * Each field holds the resolved binding for the activity field of the same name and stays null
   * until attach runs.
   */
  private Binding<ChannelWrapperConnector> _service;
  private Binding<ChromecastDialog> _mChromecastDialog;
  private Binding<ChromecastVolumeDialog> _mVolumeDialog;
  private Binding<ChromecastSelectDialog> _mChromecastSelectDialog;
  private Binding<VideostreamTVFragment> _currentFragment;
  private Binding<BaseActivity> supertype;

  public ChannelWrapperActivity$$InjectAdapter() {
    // The first key provides the activity and the second injects members into an existing
    // instance. The class is passed as the object that requires these bindings.
    super("com.ixvotec.twitchswitch.activities.ChannelWrapperActivity", "members/com.ixvotec.twitchswitch.activities.ChannelWrapperActivity", false, ChannelWrapperActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    _service = (Binding<ChannelWrapperConnector>) linker.requestBinding("com.ixvotec.twitchswitch.servicepipe.activity.ChannelWrapperConnector", ChannelWrapperActivity.class, getClass().getClassLoader());
    _mChromecastDialog = (Binding<ChromecastDialog>) linker.requestBinding("com.ixvotec.twitchswitch.dialogs.ChromecastDialog", ChannelWrapperActivity.class, getClass().getClassLoader());
    _mVolumeDialog = (Binding<ChromecastVolumeDialog>) linker.requestBinding("com.ixvotec.twitchswitch.dialogs.ChromecastVolumeDialog", ChannelWrapperActivity.class, getClass().getClassLoader());
    _mChromecastSelectDialog = (Binding<ChromecastSelectDialog>) linker.requestBinding("com.ixvotec.twitchswitch.dialogs.ChromecastSelectDialog", ChannelWrapperActivity.class, getClass().getClassLoader());
    _currentFragment = (Binding<VideostreamTVFragment>) linker.requestBinding("com.ixvotec.twitchswitch.fragments.VideostreamTVFragment", ChannelWrapperActivity.class, getClass().getClassLoader());
    // This uses the members key of BaseActivity, not its provide key, so only the superclass's own
    // injected fields are filled and no second activity is built.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.ixvotec.twitchswitch.activities.BaseActivity", ChannelWrapperActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes in the members-injection set because all of them feed field injection,
    // not constructor arguments.
    injectMembersBindings.add(_service);
    injectMembersBindings.add(_mChromecastDialog);
    injectMembersBindings.add(_mVolumeDialog);
    injectMembersBindings.add(_mChromecastSelectDialog);
    injectMembersBindings.add(_currentFragment);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ChannelWrapperActivity get() {
    ChannelWrapperActivity result = new ChannelWrapperActivity();
    // The plain constructor leaves the injected fields empty, so injectMembers must follow before
    // the object is returned.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ChannelWrapperActivity object) {
    object._service = _service.get();
    object._mChromecastDialog = _mChromecastDialog.get();
    object._mVolumeDialog = _mVolumeDialog.get();
    object._mChromecastSelectDialog = _mChromecastSelectDialog.get();
    object._currentFragment = _currentFragment.get();
    // The superclass fields are filled last, after this class's five fields are assigned.
    supertype.injectMembers(object);
  }
}
