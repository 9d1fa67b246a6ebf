package com.ixvotec.twitchswitch.chromecast;

import android.support.v7.media.MediaRouter.RouteInfo;

import java.io.Serializable;

/**
 * A copy of a media route's id, name and description that can cross the service pipe. Two routes
 * are equal when their ids are.
 */
public class SerializableRoute implements Serializable {
  private static final long serialVersionUID = 1L;

  String _id;
  String _name;
  String _description;

  public SerializableRoute(RouteInfo route) {
    _id = route.getId();
    _name = route.getName();
    _description = route.getDescription();
  }

  public String getId() {
    return _id;
  }

  public String getName() {
    return _name;
  }

  public String getDescription() {
    return _description;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof SerializableRoute)) {
      return false;
    }
    String otherId = ((SerializableRoute) other)._id;
    return _id == null ? otherId == null : _id.equals(otherId);
  }

  @Override
  public int hashCode() {
    return _id == null ? 0 : _id.hashCode();
  }
}
