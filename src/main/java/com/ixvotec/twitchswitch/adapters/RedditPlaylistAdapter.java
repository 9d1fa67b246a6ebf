package com.ixvotec.twitchswitch.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.Utils;
import com.ixvotec.twitchswitch.database.RedditDatabase;
import com.ixvotec.twitchswitch.media.RedditVideo;

import javax.inject.Inject;

/**
 * Binds playlist rows of RedditDatabase to a row with image, title and a remove button. The
 * current video is marked (activated background, bold title). Tapping a row plays it only while a
 * Chromecast is connected.
 */
public class RedditPlaylistAdapter extends CursorAdapter {

  public interface RedditPlaylistAdapterHandler {
    void loadVideo(RedditVideo video);
    void removeVideo(RedditVideo video);
  }

  @Inject
  RedditDatabase _db;

  RedditPlaylistAdapterHandler _handler;
  String _currentVideoId;
  boolean _chromecastConnected = false;

  @Inject
  public RedditPlaylistAdapter(Context context) {
    // Starts with no cursor; the fragment supplies one with changeCursor.
    super(context, null, false);
  }

  public void setHandler(RedditPlaylistAdapterHandler handler) {
    _handler = handler;
  }

  public void setCurrentVideo(String videoId) {
    _currentVideoId = videoId;
    notifyDataSetChanged();
  }

  public void onChromecastConnected() {
    _chromecastConnected = true;
    notifyDataSetChanged();
  }

  public void onChromecastDisconnected() {
    _chromecastConnected = false;
    notifyDataSetChanged();
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    // The list's own context carries the activity theme the row background refers to.
    return LayoutInflater.from(parent.getContext()).inflate(R.layout.reddit_playlist_video, parent, false);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    final RedditVideo video = _db.getVideoFromCursor(cursor);

    ImageView imageView = (ImageView) view.findViewById(R.id.playlist_video_image);
    TextView titleView = (TextView) view.findViewById(R.id.playlist_video_title);
    View removeButton = view.findViewById(R.id.playlist_video_remove);

    // Rows without a title or url decode to null; they show nothing and do nothing.
    if (video == null) {
      titleView.setText("");
      titleView.setTypeface(null, Typeface.NORMAL);
      view.setActivated(false);
      imageView.setImageDrawable(null);
      view.setOnClickListener(null);
      removeButton.setOnClickListener(null);
      return;
    }

    boolean isCurrent = video.getId() != null && video.getId().equals(_currentVideoId);
    view.setActivated(isCurrent);
    titleView.setText(video.getTitle());
    titleView.setTypeface(null, isCurrent ? Typeface.BOLD : Typeface.NORMAL);

    try {
      Picasso.with(context).load(video.getImageUrl()).placeholder(R.drawable.transparent_1x1).transform(Utils.CROP_TOPS).into(imageView);
    } catch (Exception e) {
      Picasso.with(context).load(R.drawable.ic_launcher).into(imageView);
    }

    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (_chromecastConnected && _handler != null) {
          _handler.loadVideo(video);
        }
      }
    });

    removeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (_handler != null) {
          _handler.removeVideo(video);
        }
      }
    });
  }
}
