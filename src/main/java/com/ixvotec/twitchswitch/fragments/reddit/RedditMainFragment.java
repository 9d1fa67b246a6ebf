/*
 * Fragment for the reddit video screen: an action-bar drop-down of saved subreddits, a pager of
 * child pages, and playback controls for videos played on a cast device through the host activity.
 * Dagger fills the database, settings, service connector and dialog fields. onCreateView wires
 * views and listeners, and onResume binds the connector with this fragment as handler and loads
 * subreddits from the database. The service reports back through onRedditStateUpdated,
 * onSubredditSelected and onVideoSelected. User actions go either to the connector (subreddit,
 * next, previous, first video) or to the host activity (play, pause, seek).
 */
package com.ixvotec.twitchswitch.fragments.reddit;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotec.twitchswitch.R;
import com.ixvotec.twitchswitch.activities.ChannelWrapperActivity;
import com.ixvotec.twitchswitch.adapters.RedditMainPagerAdapter;
import com.ixvotec.twitchswitch.adapters.SubredditArrayAdapter;
import com.ixvotec.twitchswitch.database.RedditDatabase;
import com.ixvotec.twitchswitch.dialogs.TopUserDialog;
import com.ixvotec.twitchswitch.fragments.ChromecastMediaHandler;
import com.ixvotec.twitchswitch.fragments.VideostreamTVFragment;
import com.ixvotec.twitchswitch.helpers.Callback;
import com.ixvotec.twitchswitch.media.RedditVideo;
import com.ixvotec.twitchswitch.media.Subreddit;
import com.ixvotec.twitchswitch.service.VideostreamTVState;
import com.ixvotec.twitchswitch.service.reddit.RedditApplicationState;
import com.ixvotec.twitchswitch.servicepipe.activity.RedditMainConnector;
import com.ixvotec.twitchswitch.settings.RedditSettings;

import java.util.ArrayList;

import javax.inject.Inject;

public class RedditMainFragment extends VideostreamTVFragment
        implements ActionBar.OnNavigationListener, RedditMainConnector.RedditMainConnectorHandler, ChromecastMediaHandler {
    @Inject RedditDatabase _db;
    @Inject RedditSettings _settings;
    @Inject RedditMainConnector _service;
    @Inject TopUserDialog _topUserDialog;

    /**
     * Host activity kept from onAttach; used for playback calls and in the add-subreddit callback,
     * where getActivity() may already be null.
     */
    ChannelWrapperActivity _activity;

    View _controlsWrapper, _seekWrapper;
    ViewPager _viewPager;
    ImageButton _nextButton, _pauseButton, _playButton, _previousButton;
    TextView _videoTitle, _elapsedTime, _totalTime, _optionsText;
    SeekBar _seekBar;
    View _feedbackButton;

    /**
     * Backs the drop-down adapter; positions at or past its size are treated as the add entry by
     * onNavigationItemSelected.
     */
    ArrayList<Subreddit> _subredditList = new ArrayList<Subreddit>();
    SubredditArrayAdapter _subredditTitleAdapter;
    /**
     * Drop-down position of the current subreddit; set only in onSubredditSelected, when the
     * service reports a selection, and used to undo a tap on the add entry and to pick the
     * subreddit to remove.
     */
    int _lastNavigationItemPosition;

    RedditMainPagerAdapter _pagerAdapter;

    /**
     * Playlist ID of the video shown in the title, or null when none; gates the options popup and
     * decides whether play resumes or starts the first playlist video.
     */
    String _currentVideoId = null;

    PopupMenu _videoOptionsMenu;

    /**
     * True while the user drags the seek bar, so progress updates don't move the thumb under the
     * finger.
     */
    boolean _seekBarBeingTouched = false;

    /**
     * Reset on every resume and pause; until a service state naming a subreddit arrives, drop-down
     * selections are not forwarded, so selections fired while the list is set up don't replace the
     * service's subreddit.
     */
    boolean _receivedState = false;

    public RedditMainFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast runs before super, so a host that is not a ChannelWrapperActivity fails with
        // ClassCastException at attach time.
        _activity = (ChannelWrapperActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_reddit_main, null);

        // The adapter holds the same list instance, so later changes to _subredditList show after
        // notifyDataSetChanged.
        _subredditTitleAdapter = new SubredditArrayAdapter(getActivity(), _subredditList);
        _viewPager = (ViewPager) root.findViewById(R.id.reddit_main_view_pager);
        // The child fragment manager ties the pager's pages to this fragment's lifecycle.
        _pagerAdapter = new RedditMainPagerAdapter(getChildFragmentManager());
        _viewPager.setAdapter(_pagerAdapter);

        _videoTitle = (TextView)root.findViewById(R.id.video_title);
        _optionsText = (TextView)root.findViewById(R.id.options_text);
        _controlsWrapper = root.findViewById(R.id.bottom_controls_wrapper);
        _seekWrapper = root.findViewById(R.id.seekWrapper);
        _pauseButton = (ImageButton)root.findViewById(R.id.pause_button);
        _playButton = (ImageButton)root.findViewById(R.id.play_button);
        _seekBar = (SeekBar)root.findViewById(R.id.seek_bar);
        _nextButton = (ImageButton)root.findViewById(R.id.next_button);
        _previousButton = (ImageButton)root.findViewById(R.id.previous_button);
        _elapsedTime = (TextView)root.findViewById(R.id.elapsed_time);
        _totalTime = (TextView)root.findViewById(R.id.total_time);
        _feedbackButton = root.findViewById(R.id.email_button);

        // Each button delegates to the public handler methods below.
        _pauseButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { onPauseClick();} });
        _playButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { onPlayClick();} });
        _nextButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { onNextClick();} });
        _previousButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { onPreviousClick();} });

        _videoTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_currentVideoId != null){
                    _videoOptionsMenu.show();
                }
            }
        });

        // The popup is anchored to the title and opened only from the title tap above, when a
        // video is current.
        _videoOptionsMenu = new PopupMenu(getActivity(), _videoTitle);
        _videoOptionsMenu.getMenuInflater().inflate(R.menu.video_options, _videoOptionsMenu.getMenu());
        _videoOptionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch(item.getItemId()){
                    case R.id.share_video:
                        if(_currentVideoId != null){
                            // The video is found through its playlist position; the shared text is
                            // title, newline, URL, a space, then a string resource.
                            RedditVideo videoToShare = _db.getPlaylistVideo(_db.getPlaylistPosition(_currentVideoId));

                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, videoToShare.getTitle() + "\n" + videoToShare.getUrl() + " " +
                                            getActivity().getResources().getString(R.string.video_share_extra_text));
                            startActivity(Intent.createChooser(share, "Share video!"));
                        }
                        return true;
                    case R.id.view_comments:
                        RedditVideo videoToView = _db.getPlaylistVideo(_db.getPlaylistPosition(_currentVideoId));
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("http://www.reddit.com" + videoToView.getId())); // the ID is the permalink path
                        startActivity(i);
                        return true;
                    default:
                        return false;
                }
            }
        });

        // The seek is sent only on release; the bar's max comes from onChromecastProgressUpdated,
        // so progress is in the same units as the duration reported there.
        _seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                _seekBarBeingTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                _seekBarBeingTouched = false;
                _activity.seekVideo(_seekBar.getProgress());
            }
        });

        // Opens a mail chooser with a fixed recipient and subject.
        _feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "team@feedback.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "I have Viddit Feedback, you clowns!");
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });

        // Controls start hidden until onChromecastConnected shows them.
        hideVideoControls();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler is set before binding, so callbacks caused by the bind already reach this
        // fragment.
        _service.setHandler(this);
        _receivedState = false;
        _service.bindService();

        getActivity().getActionBar().setDisplayShowTitleEnabled(false);
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // Installs the shared adapter; _loadSubreddits below fills it through _subredditList.
        getActivity().getActionBar().setListNavigationCallbacks(_subredditTitleAdapter, this);

        _loadSubreddits();

        // Shows the top-user dialog once: only after more than 10 recorded connections (the 11th
        // onward), and the flag is saved before showing, so later resumes skip it.
        if (_settings.getChromecastConnectedCount() > 10 && !_settings.hasTopUserDialogBeenDisplayed()) {
            _settings.setTopUserDialogBeenDisplayed(true);
            _topUserDialog.show(getActivity().getSupportFragmentManager(), "TopUserDialog");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        _receivedState = false;
        _service.unbindService();
    }

    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // With 3 subreddits, position 3 is the add entry: the selection snaps back to the last
        // recorded subreddit and the add dialog opens.
        if (itemPosition >= _subredditList.size()) {
            // The entry past the subreddits is the "add" item
            getActivity().getActionBar().setSelectedNavigationItem(_lastNavigationItemPosition);
            addSubreddit();
        } else if (itemPosition != _lastNavigationItemPosition) {
            Subreddit sub = _subredditList.get(itemPosition);

            if (_receivedState) {
                _service.selectSubreddit(sub.getName());
            }
        }

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nsfw_toggle:
                // item.isChecked() still holds the state set in onPrepareOptionsMenu, so each
                // toggle stores the inverse.
                _settings.setShowNSFW(!item.isChecked());
                ((RedditBrowseFragment) _pagerAdapter.getItem(0)).onShowNSFWStateChanged();
                return true;
            case R.id.auto_remove_from_playlist:
                _settings.setAutoRemoveEnabled(!item.isChecked());
                return true;
            case R.id.reddit_radio:
                _settings.setRadioEnabled(!item.isChecked());
                // Radio mode is reported to the service only when it is being switched on, that
                // is, when the item was unchecked.
                if (!item.isChecked()) {
                    _service.redditRadioModeEnabled();
                }
                return true;
            case R.id.remove_subreddit:
                // Removes the current subreddit, reloads the list from the database, then selects
                // entry 0 and requests it from the service; onPrepareOptionsMenu hides this item
                // at position 0.
                _db.removeSubreddit(_subredditTitleAdapter.getItem(_lastNavigationItemPosition).getName());
                _subredditList.clear();
                _subredditList.addAll(_db.getSubreddits());
                _subredditTitleAdapter.notifyDataSetChanged();
                _activity.getActionBar().setSelectedNavigationItem(0);
                _service.selectSubreddit(_subredditTitleAdapter.getItem(0).getName());
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem nsfwToggle = menu.findItem(R.id.nsfw_toggle);
        MenuItem autoRemoveToggle = menu.findItem(R.id.auto_remove_from_playlist);
        MenuItem radioToggle = menu.findItem(R.id.reddit_radio);
        MenuItem removeSubreddit = menu.findItem(R.id.remove_subreddit);

        nsfwToggle.setChecked(_settings.showNSFW());
        autoRemoveToggle.setChecked(_settings.isAutoRemoveEnabled());
        radioToggle.setChecked(_settings.isRadioEnabled());

        // The first drop-down entry cannot be removed from this menu.
        if (_lastNavigationItemPosition == 0) {
            removeSubreddit.setVisible(false);
        } else {
            removeSubreddit.setVisible(true);
        }
    }

    /**
     * Reloads the shared list from the database and refreshes the drop-down.
     */
    private void _loadSubreddits() {
        _subredditList.clear();
        _subredditList.addAll(_db.getSubreddits());
        _subredditTitleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSubredditSelected(String subredditName) {
        try {
            // Linear search by name; if no entry matches, the selection and
            // _lastNavigationItemPosition stay unchanged.
            for (int j = 0; j < _subredditList.size(); j++) {
                if (_subredditList.get(j).getName().equals(subredditName)) {
                    getActivity().getActionBar().setSelectedNavigationItem(j);
                    _lastNavigationItemPosition = j;
                    break;
                }
            }
        } catch (NullPointerException e) { // thrown when the fragment is not attached to an activity
        }
    }

    @Override
    public void onRedditStateUpdated(RedditApplicationState state) {
        // Only a state that names a subreddit sets _receivedState; the video and playlist parts
        // are applied either way.
        if (state.currentSubreddit != null) {
            onSubredditSelected(state.currentSubreddit);
            _receivedState = true;
        }

        // A null ID clears the video display.
        onVideoSelected(state.currentVideoId);
        onPlaylistUpdated();
    }

    @Override
    public void onPlaylistUpdated() {

    }

    public void onVideoSelected(String playlistVideoId) {
        if(playlistVideoId != null) {
            // A video not found in the playlist falls through to the cleared state, the same as a
            // null ID.
            RedditVideo video = _db.getPlaylistVideo(_db.getPlaylistPosition(playlistVideoId));
            if(video != null){
                _currentVideoId = playlistVideoId;
                _videoTitle.setText(video.getTitle());
                _videoTitle.setSelected(true);
                _optionsText.setText("tap to share or comment");
                _seekBar.setEnabled(true);
                return;
            }
        }
        // if not, disable this stuff
        _seekBar.setProgress(0);
        // Max 1 with progress 0 leaves an empty, disabled bar, and onChromecastPaused switches the
        // buttons to show play.
        _seekBar.setMax(1);
        _seekBar.setEnabled(false);
        _currentVideoId = null;
        _videoTitle.setText("");
        _optionsText.setText("");
        onChromecastPaused();
    }

    @Override
    public void onChromecastConnected() {
        showVideoControls();
    }

    @Override
    public void onChromecastDisconnected() {
        hideVideoControls();
    }

    public void onReceivedApplicationState(VideostreamTVState state) {
        // No connected device in the state hides the controls; any device shows them.
        if (state.connectedChromecast == null) {
            onChromecastDisconnected();
        } else {
            onChromecastConnected();
        }
    }

    public void onPauseClick() {
        // The buttons switch at once instead of waiting for a status callback.
        _activity.pauseVideo();
        onChromecastPaused();
    }

    /**
     * With a current video, play resumes it; without one, the first playlist entry (position 0) is
     * requested from the service, and nothing happens on an empty playlist.
     */
    public void onPlayClick() {
        if(_currentVideoId != null){
            _activity.playVideo();
            onChromecastPlaying();
        } else {
            if(_db.getPlaylistCount() > 0){
                RedditVideo video = _db.getPlaylistVideo(0);
                _service.selectVideo(video.getId());
            }
        }
    }

    public void onNextClick() {
        // Next and previous are resolved by the service; the new video arrives back through the
        // state callbacks.
        _service.nextVideo();
    }

    public void onPreviousClick() {
        _service.previousVideo();
    }

    private void addSubreddit() {
        final EditText subredditInput = new EditText(getActivity());
        subredditInput.setHint("e.g. /r/videos or videos");

        new AlertDialog.Builder(getActivity())
                .setTitle("Add a Subreddit")
                .setMessage("Put in the name of the Subreddit you want to add!")
                .setView(subredditInput)
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Input is trimmed, then looked up asynchronously; the callback gets null
                        // when no subreddit is found.
                        String subredditName = subredditInput.getText().toString().trim();
                        Subreddit.getSubreddit(subredditName, new Callback<Subreddit>() {
                            @Override
                            public void onResult(final Subreddit result) {
                                // The result is applied on the UI thread because it changes views
                                // and the adapter. _activity stays set once the user has left and
                                // the fragment is detached, when getActivity() is null.
                                _activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result != null) {
                                            // On success the subreddit is appended to both the
                                            // list and the database, and the drop-down selects the
                                            // new last entry, which goes through
                                            // onNavigationItemSelected like a user choice.
                                            _subredditList.add(result);
                                            _db.addSubreddit(result.getName(), result.getDescription());
                                            _subredditTitleAdapter.notifyDataSetChanged();
                                            _activity.getActionBar().setSelectedNavigationItem(_subredditList.size() - 1);
                                        } else {
                                            // A failed lookup shows a long toast, using the
                                            // application context because the fragment may be
                                            // detached.
                                            Context context = _activity.getApplicationContext();
                                            CharSequence text = "Couldn't find Subreddit, a typo?";
                                            int duration = Toast.LENGTH_LONG;
                                            Toast toast = Toast.makeText(context, text, duration);
                                            toast.show();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }).setNegativeButton("Nevermind", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).show();
    }

    @Override
    public void onChromecastPlaying() {
        // The null check covers calls before onCreateView; resumed playback also clears the drag
        // flag.
        if (_pauseButton != null) {
            _pauseButton.setVisibility(View.VISIBLE);
            _playButton.setVisibility(View.GONE);
            _seekBarBeingTouched = false;
        }
    }

    @Override
    public void onChromecastPaused() {
        if (_pauseButton != null) {
            _pauseButton.setVisibility(View.GONE);
            _playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onChromecastStopped() {
    }

    @Override
    public void onChromecastBuffering() {

    }

    @Override
    public void onChromecastLoaded(String contentId) {

    }

    @Override
    public void onChromecastEnded() {

    }

    @Override
    public void onChromecastProgressUpdated(long progress, long duration) {
        // The max is set from duration on every update; progress is set only when the user isn't
        // dragging and a video is selected, which keeps the bar enabled.
        if(_seekBar != null)
            _seekBar.setMax((int)duration);
        if(!_seekBarBeingTouched && _seekBar != null && _seekBar.isEnabled())
            _seekBar.setProgress((int)progress);

        // The times, like the seek bar, exist only once onCreateView has run.
        if(_totalTime == null)
            return;
        // A zero duration shows 0:00 for both times.
        if(duration == 0){
            _totalTime.setText("0:00");
            _elapsedTime.setText("0:00");
        } else {
            // Milliseconds become whole seconds: 125400 ms gives 125 s, shown as 2:05.
            _totalTime.setText(prettyTime(duration / 1000));
            _elapsedTime.setText(prettyTime(progress / 1000));
        }
    }

    /**
     * Splits whole seconds: 3725 gives 1 hour, 2 minutes and 5 seconds, shown as 1:02:05; under an
     * hour only minutes and seconds appear, so 65 shows as 1:05.
     */
    private String prettyTime(long remaining) {
        int hours = (int) remaining / 3600;
        remaining -= hours * 3600;
        int mins = (int) remaining / 60;
        remaining -= mins * 60;
        int secs = (int) remaining;

        if (hours > 0) {
            return String.format("%1d:%02d:%02d", hours, mins, secs);
        } else {
            return String.format("%01d:%02d", mins, secs);
        }
    }

    /**
     * Hides the control bar, seek bar and both times; showVideoControls below reverses each of
     * these.
     */
    private void hideVideoControls() {
        _controlsWrapper.setVisibility(View.GONE);
        _seekWrapper.setVisibility(View.GONE);
        _elapsedTime.setVisibility(View.GONE);
        _totalTime.setVisibility(View.GONE);
    }

    private void showVideoControls() {
        _controlsWrapper.setVisibility(View.VISIBLE);
        _seekWrapper.setVisibility(View.VISIBLE);
        _elapsedTime.setVisibility(View.VISIBLE);
        _totalTime.setVisibility(View.VISIBLE);
    }
}
