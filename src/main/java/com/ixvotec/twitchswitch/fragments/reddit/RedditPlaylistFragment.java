/*
 * Screen that lists the Reddit playlist and lets the user pick or remove videos and toggle
 * autoplay. Playback requests and playlist changes go through the connector. The fragment
 * registers itself as the connector's handler and binds in onResume, and unbinds in onPause. It
 * reacts to the connector's callbacks by refreshing the adapter from a database cursor or by
 * showing and hiding the autoplay footer. The adapter calls back into loadVideo and removeVideo,
 * which forward only the video id to the connector.
 */
package com.ixvotec.twitchswitch.fragments.reddit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.adapters.RedditPlaylistAdapter;
import com.ixvotec.twitchswitch.database.RedditDatabase;
import com.ixvotec.twitchswitch.fragments.BaseFragment;
import com.ixvotec.twitchswitch.media.RedditVideo;
import com.ixvotec.twitchswitch.service.VideostreamTVState;
import com.ixvotec.twitchswitch.servicepipe.activity.RedditPlaylistConnector;
import com.ixvotec.twitchswitch.settings.RedditSettings;

import javax.inject.Inject;

public class RedditPlaylistFragment extends BaseFragment
        implements RedditPlaylistConnector.RedditPlaylistConnectorHandler,
        RedditPlaylistAdapter.RedditPlaylistAdapterHandler {
    @Inject
    RedditDatabase _database;
    @Inject
    RedditPlaylistAdapter _adapter;
    @Inject
    RedditPlaylistConnector _service;
    @Inject
    RedditSettings _settings;
    ListView _listView;
    View _footerView;
    View _footerViewRadioEnabled;
    View _footerViewRadioDisabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflated with no parent; the fragment system attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_reddit_playlist, null);
        _listView = (ListView) rootView.findViewById(R.id.playlist_list_view);
        
        _footerView = inflater.inflate(R.layout.reddit_playlist_autoplay, null);
        _footerViewRadioEnabled = _footerView.findViewById(R.id.reddit_autoplay_on);
        _footerViewRadioDisabled = _footerView.findViewById(R.id.reddit_autoplay_off);

        // The footer is added here, before onResume calls setAdapter, since older ListView
        // versions reject footers added after an adapter is set.
        _listView.addFooterView(_footerView);

        _footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Flips the stored setting and swaps which of the two indicator views is shown.
                // Only enabling notifies the connector; disabling just stores the setting.
                if (_settings.isRadioEnabled()) {
                    _settings.setRadioEnabled(false);
                    _footerViewRadioDisabled.setVisibility(View.VISIBLE);
                    _footerViewRadioEnabled.setVisibility(View.GONE);
                } else {
                    _settings.setRadioEnabled(true);
                    _service.redditRadioModeEnabled();
                    _footerViewRadioDisabled.setVisibility(View.GONE);
                    _footerViewRadioEnabled.setVisibility(View.VISIBLE);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler is set before binding so that callbacks arriving once the connection is made
        // reach this fragment.
        _service.setHandler(this);
        _service.bindService();

        _adapter.setHandler(this);
        _listView.setAdapter(_adapter);

        // Shows the indicator view that matches the stored setting each time the screen resumes.
        if (_settings.isRadioEnabled()) {
            _footerViewRadioDisabled.setVisibility(View.GONE);
            _footerViewRadioEnabled.setVisibility(View.VISIBLE);
        } else {
            _footerViewRadioDisabled.setVisibility(View.VISIBLE);
            _footerViewRadioEnabled.setVisibility(View.GONE);

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        _service.unbindService();
    }

    @Override
    public void onPlaylistUpdated() {
        // Replaces the list's data with a fresh playlist cursor read from the database on every
        // update.
        _adapter.changeCursor(_database.getPlaylistCursor());
    }

    @Override
    public void onVideoSelected(String videoId) {
        _adapter.setCurrentVideo(videoId);
    }

    @Override
    public void onChromecastConnected() {
        _adapter.onChromecastConnected();
        // The autoplay footer is visible only while a Chromecast is connected.
        _footerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChromecastDisconnected() {
        _adapter.onChromecastDisconnected();
        _footerView.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedApplicationState(VideostreamTVState state) {
        // A null connected Chromecast in the reported state is treated as disconnected, which
        // hides the footer; any other value shows it.
        if (state.connectedChromecast == null) {
            onChromecastDisconnected();
        } else {
            onChromecastConnected();
        }
    }

    @Override
    public void loadVideo(RedditVideo video) {
        _service.selectVideo(video.getId());
    }

    @Override
    public void removeVideo(RedditVideo video) {
        _service.removeVideoFromPlaylist(video.getId());
    }
}
