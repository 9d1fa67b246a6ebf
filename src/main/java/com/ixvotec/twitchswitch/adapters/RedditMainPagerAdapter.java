/*
 * Feeds a two-page pager with the browse fragment at position 0 and the playlist fragment at
 * position 1. Both are created once in the constructor and the same instances are returned on each
 * request; any other position gives null.
 */
package com.ixvotec.twitchswitch.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixvotec.twitchswitch.fragments.reddit.RedditBrowseFragment;
import com.ixvotec.twitchswitch.fragments.reddit.RedditPlaylistFragment;

public class RedditMainPagerAdapter extends FragmentStatePagerAdapter {
  
  public RedditMainPagerAdapter(FragmentManager fm) {
    super(fm);
    browse = new RedditBrowseFragment();
    playlist = new RedditPlaylistFragment();
  }

  Fragment browse;
  Fragment playlist;
  
  @Override
  public Fragment getItem(int position) {
    switch (position) {
      case 0:
        return browse;
      case 1:
        return playlist;
      default:
        return null;
    }
  }

  @Override
  public int getCount() {
    return 2;
  }
  
  @Override
  public float getPageWidth(int position) {
    // Each page takes 95% of the pager's width, so a strip of the neighbouring page stays visible
    // at the edge.
    return 0.95f;
  }
}
