/*
 * Shows the discovered Chromecast routes in a list and reports the route the user taps to the
 * hosting activity. The activity must implement ChromecastSelectFragmentHandler, since onAttach
 * casts it and onResume asks it for the media route menu item. onCreateView inflates the list with
 * a spinner footer and an empty view. onResume attaches the injected RouteAdapter, the click
 * listener and a repeating timer that starts ChromecastFixerService once an activity is attached.
 * onPause detaches the listener and cancels the timer.
 */
package com.ixvotec.twitchswitch.fragments.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.chromecast.RouteAdapter;
import com.ixvotec.twitchswitch.chromecast.SerializableRoute;
import com.ixvotec.twitchswitch.fragments.BaseFragment;
import com.ixvotec.twitchswitch.service.ChromecastFixerService;

import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class ChromecastSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    @Inject
    RouteAdapter _routeAdapter;

    ListView _chromecastList;
    /**
     * Set in onAttach, which the lifecycle runs before onResume reads it.
     */
    ChromecastSelectFragmentHandler _handler;
    View _view;
    View _emptyViewSearching, _emptyViewNothing;
    /**
     * Set on each onResume and cleared in onPause, so a later resume always schedules on a fresh
     * Timer instead of a cancelled one.
     */
    Timer _chromecastRescanHackTimer;

    public interface ChromecastSelectFragmentHandler {
        MenuItem getMediaRouteItem();
        void onChromecastSelected(SerializableRoute route);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this._view = inflater.inflate(R.layout.fragment_chromecast_select, container, false);
        this._chromecastList = (ListView)this._view.findViewById(R.id.chromecast_list_view);

        _emptyViewSearching = _view.findViewById(R.id.searching_for_chromecasts_empty_view);
        _emptyViewNothing = _view.findViewById(R.id.no_chromecasts_found_empty_view);

		// Becomes the list's empty view, which the ListView shows while no adapter is set or the
		// adapter has no routes.
		View progressBar = _view.findViewById(R.id.select_chromecast_empty_view);

        LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View footer = inflater2.inflate(R.layout.chromecast_search_view, null, false);
        View spinner = footer.findViewById(R.id.spinner);
        spinner.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.spinner));
        View spinner2 = _view.findViewById(R.id.spinner2);
        spinner2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.spinner));

        // The footer is added here, before onResume sets the adapter, an order that ListView
        // requires on older platform releases.
        _chromecastList.addFooterView(footer);
        _chromecastList.setEmptyView(progressBar);

        return this._view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MediaRouteActionProvider mediaRouteActionProvider =
                (MediaRouteActionProvider) MenuItemCompat.getActionProvider(_handler.getMediaRouteItem());

        // Set again on every resume, so a recreated view is rebound to the injected RouteAdapter.
        this._chromecastList.setAdapter(_routeAdapter);
        this._chromecastList.setOnItemClickListener(this);

        LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View footer = inflater2.inflate(R.layout.chromecast_search_view, null, false);
        View spinner = footer.findViewById(R.id.spinner);
        spinner.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.spinner));
        View spinner2 = _view.findViewById(R.id.spinner2);
        spinner2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.spinner));

        final Timer timer = new Timer();
        _chromecastRescanHackTimer = timer;
        // First run comes after 5000 ms, then every 5000 ms until an attached activity is found or
        // onPause cancels the timer, so the service starts at most once per resume.
        _chromecastRescanHackTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // getActivity() returns null while the fragment is detached. That tick is skipped
                // and the next one tries again, until onPause stops the timer.
                // The activity is read once: onPause and detach run on the UI thread meanwhile.
                Activity activity = getActivity();
                if(activity != null) {
                    // Its own timer: onPause may have cleared the field, or onResume set a newer one.
                    timer.cancel();

                    // start the fixer service once so the chromecast routes get rescanned
                    activity.startService(new Intent(activity, ChromecastFixerService.class));
                }
            }
        }, 5000, 5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        this._chromecastList.setOnItemClickListener(null);
        // The field may hold a timer that the task has cancelled already.
        if(_chromecastRescanHackTimer != null) {
            _chromecastRescanHackTimer.cancel();
            _chromecastRescanHackTimer = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement
        // ChromecastSelectFragmentHandler.
        this._handler = (ChromecastSelectFragmentHandler)activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        SerializableRoute route = (SerializableRoute) _routeAdapter.getItem(position);
        if(route != null){
            this._handler.onChromecastSelected(route);
        }
    }
}
