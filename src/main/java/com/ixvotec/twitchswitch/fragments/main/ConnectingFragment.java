/*
 * Shows a connecting spinner and, ten seconds after each resume, reveals a hidden retry button
 * whose click is forwarded to the activity's onRetryButtonClicked. The reveal fires on a
 * java.util.Timer thread and is posted to the UI thread. The click handler casts the activity, so
 * the host must implement ConnectingFragmentHandler.
 */
package com.ixvotec.twitchswitch.fragments.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.fragments.BaseFragment;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectingFragment extends BaseFragment {
    View _cancelButtonWrapper;

    public interface ConnectingFragmentHandler {
        void onRetryButtonClicked();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_connecting, container, false);

        View spinner = rootView.findViewById(R.id.spinner);
        spinner.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.spinner));

        _cancelButtonWrapper = rootView.findViewById(R.id.cancel_button_wrapper);
        // Stays hidden until the timer scheduled in onResume shows it.
        _cancelButtonWrapper.setVisibility(View.GONE);

        // The cancel_button view is what triggers the retry; its wrapper is what gets shown.
        Button retryButton = (Button)rootView.findViewById(R.id.cancel_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null while the fragment is detached, so a late click does nothing.
                if(getActivity() != null)
                    ((ConnectingFragmentHandler)getActivity()).onRetryButtonClicked();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume schedules its own one-shot reveal; running it more than once only sets
        // VISIBLE again.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ends the timer's thread once it has fired.
                timer.cancel();
                // Skipped if no view was created or the fragment has been detached by the time the
                // timer fires. The activity is read once, as detach runs on the UI thread meanwhile.
                Activity activity = getActivity();
                if(_cancelButtonWrapper != null && activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted here because views may only be changed on the UI thread.
                            _cancelButtonWrapper.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, 10 * 1000);
    }
}
