package com.ixvotec.twitchswitch.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.ixvotec.twitchswitch.activities.BaseActivity;

/**
 * Injects the fragment from its host activity's graph when it is attached. The host must be a
 * BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ((BaseActivity) activity).inject(this);
  }
}
