package com.ixvotec.twitchswitch.fragments.main;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixvotec.twitchswitch.fragments.BaseFragment;

/**
 * Shows a spinner while the first screen is decided.
 */
public class LoadingFragment extends BaseFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    FrameLayout rootView = new FrameLayout(getActivity());
    ProgressBar spinner = new ProgressBar(getActivity());
    rootView.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    return rootView;
  }
}
