/*
 * Cursor-backed list adapter for Reddit videos. Each row holds three overlapping layouts (browse,
 * selected and queued) that share one title, thumbnail and NSFW marker. bindView reads a
 * RedditVideo from the injected RedditDatabase, shows the queued layout at 80dp for videos in the
 * playlist and the browse layout at 115dp otherwise, and loads thumbnails with Picasso only when
 * the row's video id changes. The static makeSmall and makeOtherSmall methods animate a row from
 * browse to selected and then to queued. They check the id stored in the hidden video_id view so
 * that a row rebound to another video in the meantime is left alone.
 */
package com.ixvotec.twitchswitch.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.Utils;
import com.ixvotec.twitchswitch.database.RedditDatabase;
import com.ixvotec.twitchswitch.media.RedditVideo;

import javax.inject.Inject;

public class RedditBrowseAdapter  extends CursorAdapter {


  /**
   * _context, _activity and _db are set by field injection after the constructor returns, so none
   * of them can be used inside the constructor.
   */
  @Inject
  Context _context;

  @Inject
  Activity _activity;

  @Inject
  RedditDatabase _db;

  @Inject
  public RedditBrowseAdapter(Context context) {
    // Starts with no cursor and with auto-requery turned off; rows appear only once a cursor is
    // supplied later.
    super(context, null, false);
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    // Inflates with the injected _context rather than the context parameter.
    LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView = inflater.inflate(R.layout.reddit_browse_video, null);
    // CursorAdapter binds the row again right after newView returns, so a new row is bound twice;
    // the id check further down keeps the second pass from reloading images.
    bindView(rowView, context, cursor);
    return rowView;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {

    RedditVideo video = _db.getVideoFromCursor(cursor);

    TextView videoIdView = (TextView) view.findViewById(R.id.video_id);
    ImageView imageView = (ImageView) view.findViewById(R.id.video_image);
    ImageView selectedImageView = (ImageView) view.findViewById(R.id.video_image_selected);
    ImageView queuedImageView = (ImageView) view.findViewById(R.id.video_image_queued);
    TextView titleView = (TextView) view.findViewById(R.id.video_title);
    TextView selectedTitleView = (TextView) view.findViewById(R.id.video_title_selected);
    TextView queuedTitleView = (TextView) view.findViewById(R.id.video_title_queued);
    TextView durationView = (TextView) view.findViewById(R.id.video_duration);
    View nsfwView = view.findViewById(R.id.nsfw_browse_video);
    View queuedNsfwView = view.findViewById(R.id.nsfw_queued_video);
    View selectedNsfwView = view.findViewById(R.id.nsfw_selected_video);

    // Alpha is reset because makeSmall and makeOtherSmall fade these layouts, and a recycled row
    // may still hold a partly faded state.
    view.findViewById(R.id.reddit_browse_video).setAlpha(1f);
    view.findViewById(R.id.reddit_browse_video_selected).setAlpha(1f);
    view.findViewById(R.id.reddit_browse_video_queued).setAlpha(1f);

    // Worked sizes: on a screen with density 2.0, the 80dp queued height is 160px and the 115dp
    // browse height is 230px.
    if (video.inPlaylist()){
      view.findViewById(R.id.reddit_browse_video).setVisibility(View.GONE);
      view.findViewById(R.id.reddit_browse_video_selected).setVisibility(View.GONE);
      view.findViewById(R.id.reddit_browse_video_queued).setVisibility(View.VISIBLE);

      float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
      if (view.getLayoutParams() != null)
        view.getLayoutParams().height = (int) px;
    } else {
      view.findViewById(R.id.reddit_browse_video).setVisibility(View.VISIBLE);
      view.findViewById(R.id.reddit_browse_video_selected).setVisibility(View.INVISIBLE);
      view.findViewById(R.id.reddit_browse_video_queued).setVisibility(View.INVISIBLE);

      float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 115, context.getResources().getDisplayMetrics());
      if (view.getLayoutParams() != null)
        view.getLayoutParams().height = (int) px;
    }

    try{
      // Measuring with 0,0 (unspecified) sets the measured heights that makeSmall later reads. If
      // it throws, the row is given 115dp MATCH_PARENT layout params and measured again.
      view.measure(0, 0);
    } catch (Exception e) {
      int height =  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 115, _activity.getResources().getDisplayMetrics());

      view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
      view.measure(0,0);
    }
    view.requestLayout();
    view.invalidate();

    titleView.setText(video.getTitle());
    selectedTitleView.setText(video.getTitle());
    queuedTitleView.setText(video.getTitle());
    nsfwView.setVisibility(video.isNSFW() ? View.VISIBLE : View.GONE);
    queuedNsfwView.setVisibility(video.isNSFW() ? View.VISIBLE : View.GONE);
    selectedNsfwView.setVisibility(video.isNSFW() ? View.VISIBLE : View.GONE);

    // A duration of zero or less hides the label instead of showing 0:00.
    if (video.getDuration() > 0){
      durationView.setVisibility(View.VISIBLE);
      durationView.setText(prettyTime(video.getDuration()));
    } else {
      durationView.setVisibility(View.GONE);
    }

    // video_id holds the id of the video last bound to this row. Thumbnails are cleared to a
    // transparent image and reloaded only when that id changes, so a recycled row never shows the
    // previous video's picture and rebinding the same video does not flash.
    if (!video.getId().equals(videoIdView.getText())) {
      videoIdView.setText(video.getId());
      imageView.setImageDrawable(_context.getResources().getDrawable(R.drawable.transparent_1x1));
      selectedImageView.setImageDrawable(_context.getResources().getDrawable(R.drawable.transparent_1x1));
      queuedImageView.setImageDrawable(_context.getResources().getDrawable(R.drawable.transparent_1x1));
      try {
        // If building a request from the image URL throws, all three image views get the launcher
        // icon instead.
        Picasso.with(_context).load(video.getImageUrl()).transform(Utils.CROP_TOPS).into(imageView);
        Picasso.with(_context).load(video.getImageUrl()).transform(Utils.CROP_TOPS).into(selectedImageView);
        Picasso.with(_context).load(video.getImageUrl()).transform(Utils.CROP_TOPS).into(queuedImageView);
      }catch(Exception e) {
        Picasso.with(_context).load(R.drawable.ic_launcher).into(imageView);
        Picasso.with(_context).load(R.drawable.ic_launcher).into(selectedImageView);
        Picasso.with(_context).load(R.drawable.ic_launcher).into(queuedImageView);
      }
    }
  }


  /**
   * Animates a row over 250ms from the browse layout to the selected layout, then after a 3000ms
   * delay hands it on to makeOtherSmall. The height shrinks from the row's current measured height
   * to the selected layout's measured height. Example: 230px down to 160px gives a difference of
   * 70, so at interpolated time 0.5 the row is 230 - 35 = 195px.
   */
  public static void makeSmall(final Context context, final View view, final String id){
    final int initialHeight = view.getMeasuredHeight();

    final View smallView = view.findViewById(R.id.reddit_browse_video_selected);
    final View bigView = view.findViewById(R.id.reddit_browse_video);
    final View otherSmallView = view.findViewById(R.id.reddit_browse_video_queued);
    smallView.setVisibility(View.VISIBLE);
    bigView.setVisibility(View.VISIBLE);
    otherSmallView.setVisibility(View.INVISIBLE);

    final int targetHeight =  smallView.getMeasuredHeight();
    final int difference = initialHeight - targetHeight;

    Animation animation = new Animation () {

      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {

        if(interpolatedTime == 1){
          smallView.setVisibility(View.VISIBLE);
          bigView.setVisibility(View.GONE);
          smallView.setAlpha(1f);
          bigView.setAlpha(1f);
          // The id check skips the resize if the row has since been rebound to a different video,
          // and the queued check skips it if that layout is already showing.
          if (id.equals(((TextView)view.findViewById(R.id.video_id)).getText()) && otherSmallView.getVisibility() != View.VISIBLE){
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
            if (view.getLayoutParams() != null)
              view.getLayoutParams().height = (int) px;
          }
          // The follow-up runs on the main looper, because it starts a view animation.
          Handler mainHandler = new Handler(context.getMainLooper());
          mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              // The same id and visibility checks are repeated after the delay, since the row may
              // have been recycled or switched to queued within those 3 seconds.
              if (id.equals(((TextView)view.findViewById(R.id.video_id)).getText()) && otherSmallView.getVisibility() != View.VISIBLE){
                makeOtherSmall(view, id);
              }
            }
          }, 3000);

        } else {
          // Height and the two alphas follow the interpolated time together, so the browse layout
          // fades out while the selected layout fades in.
          view.getLayoutParams().height = (int)(initialHeight - difference * interpolatedTime);
          smallView.setAlpha(interpolatedTime);
          bigView.setAlpha(1f - interpolatedTime);
          view.requestLayout();
          smallView.requestLayout();
          bigView.requestLayout();
        }
      }

      @Override
      public boolean willChangeBounds() {
        // Returning true tells the framework that this animation changes the view's size, since it
        // rewrites the layout height on each frame.
        return true;
      }
    };
    animation.setDuration(250);
    view.startAnimation(animation);

  }

  /**
   * Cross-fades a row over 250ms from the selected layout to the queued layout without changing
   * its height. Each frame does nothing unless the row still shows the same id and the queued
   * layout is still visible.
   */
  public static void makeOtherSmall(final View view, final String id){
    final View smallView = view.findViewById(R.id.reddit_browse_video_selected);
    final View bigView = view.findViewById(R.id.reddit_browse_video);
    final View otherSmallView = view.findViewById(R.id.reddit_browse_video_queued);
    smallView.setVisibility(View.VISIBLE);
    bigView.setVisibility(View.GONE);
    otherSmallView.setVisibility(View.VISIBLE);

    Animation animation = new Animation () {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
      if (id.equals(((TextView)view.findViewById(R.id.video_id)).getText()) && otherSmallView.getVisibility() == View.VISIBLE){


          // On the final frame the selected layout is hidden but keeps its space (INVISIBLE),
          // leaving the queued layout on top.
          if(interpolatedTime == 1){
            smallView.setVisibility(View.INVISIBLE);
            otherSmallView.setVisibility(View.VISIBLE);
          } else {
            otherSmallView.setAlpha(interpolatedTime);
            smallView.setAlpha(1f - interpolatedTime);
          }

      }
      }
    };
    animation.setDuration(250);
    view.startAnimation(animation);
  }


  /**
   * Formats a duration in seconds as h:mm:ss when it is an hour or more, and as m:ss otherwise.
   * Example: 3725 gives 1 hour, 2 minutes, 5 seconds and so "1:02:05"; 125 gives "2:05". The value
   * is narrowed to int before the division.
   */
  private String prettyTime(long duration){
    int hours = (int)duration / 3600;
    duration = (int)duration - hours*3600;
    int minutes = (int)duration /60;
    duration = (int)duration - minutes*60;
    int seconds = (int)duration;

    if (hours > 0){
      return String.format("%1d:%02d:%02d", hours ,minutes, seconds);
    } else{
      return String.format("%01d:%02d", minutes, seconds);
    }
  }

}
