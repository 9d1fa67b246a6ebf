package com.ixvotec.twitchswitch.media;

import java.io.Serializable;

/**
 * A playable item. The duration is in seconds as written by the validators.
 */
public abstract class Video implements Serializable {
  private static final long serialVersionUID = 1L;

  protected String id;
  protected String title;
  protected String subtitle;
  protected String url;
  protected String imageUrl;
  protected String alternateImageUrl;
  protected long duration;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public String getAlternateImageUrl() {
    return alternateImageUrl;
  }

  public void setAlternateImageUrl(String alternateImageUrl) {
    this.alternateImageUrl = alternateImageUrl;
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }
}
