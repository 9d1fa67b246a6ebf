// Stand-in for the Google Play services MediaInfo: no Chromecast can be reached here; the stand-in
// player plays any content type and stream type, so only the content id and metadata are kept.
package com.google.android.gms.cast;

public final class MediaInfo {
  public static final int STREAM_TYPE_BUFFERED = 1;

  private final String _contentId;
  private final MediaMetadata _metadata;

  private MediaInfo(String contentId, MediaMetadata metadata) {
    _contentId = contentId;
    _metadata = metadata;
  }

  public String getContentId() {
    return _contentId;
  }

  public MediaMetadata getMetadata() {
    return _metadata;
  }

  public static class Builder {
    private final String _contentId;
    private MediaMetadata _metadata;

    public Builder(String contentId) {
      _contentId = contentId;
    }

    /**
     * The content type is ignored here, as is the stream type; the library keeps both.
     */
    public Builder setContentType(String contentType) {
      return this;
    }

    public Builder setStreamType(int streamType) {
      return this;
    }

    public Builder setMetadata(MediaMetadata metadata) {
      _metadata = metadata;
      return this;
    }

    public MediaInfo build() {
      return new MediaInfo(_contentId, _metadata);
    }
  }
}
