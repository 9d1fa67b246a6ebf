package com.ixvotec.twitchswitch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.media.Subreddit;

import java.util.List;

/**
 * Subreddits of the caller's own list (kept by reference) plus one trailing "add a subreddit"
 * entry at position list.size(). Backs the action bar list navigation, so it keeps a single view
 * type: each row holds both texts and shows one of them.
 */
public class SubredditArrayAdapter extends ArrayAdapter<Subreddit> {

  List<Subreddit> _subreddits;

  public SubredditArrayAdapter(Context context, List<Subreddit> subreddits) {
    super(context, R.layout.subreddit_item, subreddits);
    _subreddits = subreddits;
  }

  @Override
  public int getCount() {
    return _subreddits.size() + 1;
  }

  /**
   * The trailing "add" entry has no Subreddit and gives null.
   */
  @Override
  public Subreddit getItem(int position) {
    if (position < _subreddits.size()) {
      return _subreddits.get(position);
    }
    return null;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return bindRow(position, convertView, parent);
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    return bindRow(position, convertView, parent);
  }

  private View bindRow(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    if (row == null) {
      row = LayoutInflater.from(getContext()).inflate(R.layout.subreddit_item, parent, false);
    }
    TextView nameView = (TextView) row.findViewById(R.id.subreddit_name);
    View addView = row.findViewById(R.id.subreddit_add);

    Subreddit subreddit = getItem(position);
    if (subreddit != null) {
      nameView.setText(subreddit.toString());
      nameView.setVisibility(View.VISIBLE);
      addView.setVisibility(View.GONE);
    } else {
      nameView.setVisibility(View.GONE);
      addView.setVisibility(View.VISIBLE);
    }
    return row;
  }
}
