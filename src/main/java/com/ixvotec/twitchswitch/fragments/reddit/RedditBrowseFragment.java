/*
 * Lists the videos of the current subreddit from the local database and lets the user add them to
 * a playlist, open them there, or remove them. While resumed, the fragment is the handler of the
 * injected RedditBrowseConnector: onResume binds the service, and its state and list-change
 * callbacks swap the adapter's cursor and pick which footer view shows loading, end of list or
 * idle. Taps, long presses, pull-to-refresh and footer taps become connector calls. The subreddit
 * name comes only from the last state update.
 */
package com.ixvotec.twitchswitch.fragments.reddit;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.adapters.RedditBrowseAdapter;
import com.ixvotec.twitchswitch.database.RedditDatabase;
import com.ixvotec.twitchswitch.fragments.BaseFragment;
import com.ixvotec.twitchswitch.media.RedditVideo;
import com.ixvotec.twitchswitch.service.reddit.RedditApplicationState;
import com.ixvotec.twitchswitch.servicepipe.activity.RedditBrowseConnector;
import com.ixvotec.twitchswitch.settings.RedditSettings;

import javax.inject.Inject;

public class RedditBrowseFragment extends BaseFragment implements RedditBrowseConnector.RedditBrowseConnectorHandler {
    @Inject RedditDatabase _db;
    @Inject RedditSettings _settings;
    @Inject RedditBrowseAdapter _listViewAdapter;
    @Inject RedditBrowseConnector _service;

    SwipeRefreshLayout _swipeRefreshLayout;
    ListView _listView;
    View _footerView;
    View _footerViewRefreshingFalse;
    View _footerViewRefreshingTrue;
    View _footerViewEndOfList;

    /**
     * Null until a state update names a subreddit; onVideoListModified does nothing until then.
     */
    String _currentSubreddit;
    /**
     * Both flags mirror the last state update and keep footer taps from requesting more videos
     * while loading or at the end of the list.
     */
    boolean _isLoadingMore = false;
    boolean _isEndOfList = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout attributes on the root of the layout file are not
		// applied.
		View rootView = inflater.inflate(R.layout.fragment_reddit_browse, null);

        _swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
        _swipeRefreshLayout.setColorScheme(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);

		this._listView = (ListView)rootView.findViewById(R.id.reddit_browse_list_view);
        this._listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below the adapter count are video rows and the single footer sits at
                // getCount(); for example, with 25 rows a tap at position 25 asks for more videos.
                if(position < _listViewAdapter.getCount()){
                    RedditVideo video = _db.getVideoFromCursor((Cursor) _listViewAdapter.getItem(position));

                    if(video != null)
                        onVideoTapped(video, view);
                }
                else if(!_isLoadingMore && !_isEndOfList){
                    _service.loadMoreVideos();
                }
            }
        });

        this._listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                RedditVideo video = _db.getVideoFromCursor((Cursor) _listViewAdapter.getItem(position));

                // A playlist position above -1 means the video is already in the playlist, and
                // only then is it removed.
                if(video != null && _db.getPlaylistPosition(video.getId()) > -1){
                    removeVideo(video);
                }

                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        this._swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                _service.refresh();
            }
        });

        this._footerView = inflater.inflate(R.layout.reddit_browse_footer, null);
        _footerViewRefreshingFalse = _footerView.findViewById(R.id.refreshing_false);
        _footerViewRefreshingTrue = _footerView.findViewById(R.id.refreshing_true);
        _footerViewEndOfList = _footerView.findViewById(R.id.end_of_list);

        // The footer starts in the loading state until the first state update picks the right
        // view.
        _footerViewRefreshingTrue.setVisibility(View.VISIBLE);
        _footerViewRefreshingFalse.setVisibility(View.GONE);
        _footerViewEndOfList.setVisibility(View.GONE);
        _listView.addFooterView(_footerView);

		return rootView;
	}

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with bindService in onResume, so the service is bound only while the fragment is
        // resumed.
        _service.unbindService();
    }

    @Override
    public void onResume() {
        super.onResume();

        _listView.setAdapter(_listViewAdapter);
        // The handler is set before binding, so callbacks that arrive once the service is bound
        // reach this fragment.
        _service.setHandler(this);
        _service.bindService();
    }

    @Override
    public void onRedditStateUpdated(RedditApplicationState state) {
        _currentSubreddit = state.currentSubreddit;
        // The cursor is replaced only when a subreddit is known; with null, the old cursor stays
        // in place.
        if(state.currentSubreddit != null) {
            _listViewAdapter.changeCursor(_db.getSubredditVideoCursor(state.currentSubreddit, _settings.showNSFW()));
        }

        _swipeRefreshLayout.setRefreshing(state.isRefreshing);
        _isEndOfList = state.isEndOfList;
        _isLoadingMore = state.isLoadingMore;

        // Loading takes precedence over end of list: when both flags are true, the loading footer
        // shows.
        if(state.isLoadingMore){
            _footerViewRefreshingTrue.setVisibility(View.VISIBLE);
            _footerViewRefreshingFalse.setVisibility(View.GONE);
            _footerViewEndOfList.setVisibility(View.GONE);
        }
        else if(state.isEndOfList){
            _footerViewRefreshingTrue.setVisibility(View.GONE);
            _footerViewRefreshingFalse.setVisibility(View.GONE);
            _footerViewEndOfList.setVisibility(View.VISIBLE);
        }
        else{
            _footerViewRefreshingTrue.setVisibility(View.GONE);
            _footerViewRefreshingFalse.setVisibility(View.VISIBLE);
            _footerViewEndOfList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoListModified() {
        if(_currentSubreddit != null)
            _listViewAdapter.changeCursor(_db.getSubredditVideoCursor(_currentSubreddit, _settings.showNSFW()));
    }

	private void onVideoTapped(RedditVideo video, View v) {
        // A video already in the playlist is selected there; otherwise it is added and its row's
        // play button is shrunk.
        if(video.inPlaylist()){
            // go to the playlist
            _service.selectVideo(video.getId());
        }
        else {
            // add video to the playlist
            _service.addToPlaylist(video.getId());

            // make the play button small
            v.clearAnimation();
            RedditBrowseAdapter.makeSmall(getActivity(), v, video.getId());
        }
	}

	private void removeVideo(RedditVideo video) {
        _service.removeVideoFromPlaylist(video.getId());
	}

    /**
     * Reloads the cursor so that the NSFW setting read by getSubredditVideoCursor takes effect.
     */
    public void onShowNSFWStateChanged() {
        onVideoListModified();
    }
}
