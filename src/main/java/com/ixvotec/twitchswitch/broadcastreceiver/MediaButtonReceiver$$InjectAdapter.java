package com.ixvotec.twitchswitch.broadcastreceiver;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding representing a class's dependencies.
 * 
 * @generated
 */
public final class MediaButtonReceiver$$InjectAdapter extends Binding<MediaButtonReceiver>
    implements Provider<MediaButtonReceiver> {

  public MediaButtonReceiver$$InjectAdapter() {
    super("com.ixvotec.twitchswitch.broadcastreceiver.MediaButtonReceiver", "members/com.ixvotec.twitchswitch.broadcastreceiver.MediaButtonReceiver", false,
        MediaButtonReceiver.class);
  }

  @Override
  public MediaButtonReceiver get() {
    MediaButtonReceiver result = new MediaButtonReceiver();
    return result;
  }

}
