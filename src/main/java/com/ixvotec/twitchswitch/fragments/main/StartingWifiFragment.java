/*
 * Shows a Wi-Fi start-up screen with a spinning loading indicator. It also carries a fragment
 * reference that callers store and read back through setLastFragment and getLastFragment.
 */
package com.ixvotec.twitchswitch.fragments.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.fragments.BaseFragment;

public class StartingWifiFragment extends BaseFragment {
    /**
     * Null until setLastFragment is called, and it can be set back to null.
     */
    private Fragment lastFragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_starting_wifi, container, false);

        // loading spinner
        View spinner = rootView.findViewById(R.id.spinner);
        spinner.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.spinner));

        return rootView;
    }

    public void setLastFragment(Fragment lastFragment)  { this.lastFragment = lastFragment; }
    public Fragment getLastFragment() { return this.lastFragment; }
}
