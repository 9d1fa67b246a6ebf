/*
 * Exposes a list of SerializableRoute entries to an Android list view, showing one route_info row
 * per entry with its name and description. addRoute inserts or updates a route by id. removeRoute
 * does not drop the route at once: it starts a 20-second Timer keyed by id, and an addRoute for
 * the same id before it fires cancels that timer, so a route that briefly vanishes and returns
 * stays listed. When the timer fires, the removal is posted to the main looper. setRouteList swaps
 * in a whole new list.
 */
package com.ixvotec.twitchswitch.chromecast;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvotec.twitchswitch.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RouteAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Maps each route id to the Timer that will remove it; addRoute reads this map to cancel a
     * pending removal.
     */
    volatile HashMap<String,Timer> timeoutItems = new HashMap<>();
    volatile List<SerializableRoute> mItems = new ArrayList<>();

    @Inject
    public RouteAdapter(Context baseContext)
    {
        mContext = baseContext;
    }

    /**
     * Scans linearly by id. A match is replaced in place without notifyDataSetChanged, while a new
     * id is appended and triggers a notify.
     */
    public void addRoute(SerializableRoute item)
    {
        boolean found = false;
        for(int i = 0; i < mItems.size(); ++i)
        {
            SerializableRoute r = mItems.get(i);
            if(r.getId().equals(item.getId()))
            {
                found = true;
                mItems.set(i,item);
                break;
            }
        }
        if(!found)
        {
            mItems.add(item);
            notifyDataSetChanged();
        }

        // Whether the route was new or updated, any removal still pending for this id is
        // cancelled.
        removeRouteTimer(item);
    }
    public void removeRoute(SerializableRoute item)
    {
        addRouteTimer(item);
    }
    public void addRouteTimer(SerializableRoute item)
    {
        final SerializableRoute route  = item;
        Log.e("RouteAdapter", "[RouteAdapter] THIS ROUTE IS GONE" + item.getName());

        // A fresh Timer is created for each call, and each Timer runs on its own background
        // thread.
        final Timer _timer = new Timer();
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread. The list is read on the main thread, so the
                // removal (by equals on the object passed in, not by id) and notifyDataSetChanged
                // are posted to the main looper.
                new Handler(mContext.getMainLooper()).post(new Runnable() {

                    public void run() {
                        mItems.remove(route);
                        notifyDataSetChanged();
                    }
                });
                // Cancelling the Timer from inside its own task lets its thread end once this run
                // returns; the runnable already posted still executes.
                _timer.cancel();
            }
        },20000);
        // Any earlier entry for this id is overwritten by the new Timer.
        timeoutItems.put(item.getId(),_timer);
    }
    public void removeRouteTimer(SerializableRoute item)
    {
        // Cancelling a Timer that has already fired has no effect, and the map entry is left in
        // place.
        Timer timeout = timeoutItems.get(item.getId());
        if(timeout != null)
        {
            timeout.cancel();
        }
    }

    /**
     * A null list is ignored, so the current items stay. Otherwise the caller's list object itself
     * becomes the backing list, with no copy made.
     */
    public void setRouteList(List<SerializableRoute> items)
    {
        if(items != null)
        {
            mItems = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int i) {
        // An index past the end returns null instead of throwing.
        if(i < mItems.size())
        {
            return mItems.get(i);
        }
        else{
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so an item's id changes when earlier items are removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A position beyond the last item yields a null row view.
        if(position > mItems.size() - 1)
            return null;

        SerializableRoute item = mItems.get(position);
        View routeInfo = convertView;
        final TextView mTitleView;
        final TextView mSubtitleView;
        // Only freshly inflated rows get the slide_in animation, 500 ms for the title and 400 ms
        // for the subtitle; recycled views are only rebound with new text.
        if(routeInfo == null)
        {
            routeInfo = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.route_info,viewGroup,false);

            mTitleView = (TextView)routeInfo.findViewById(R.id.route_info_title);
            mSubtitleView = (TextView)routeInfo.findViewById(R.id.route_info_subtitle);

            Animation tAni = AnimationUtils.loadAnimation(mTitleView.getContext(),R.anim.slide_in);
            tAni.setDuration(500);
            mTitleView.startAnimation(tAni);

            Animation sAni = AnimationUtils.loadAnimation(mSubtitleView.getContext(),R.anim.slide_in);
            sAni.setDuration(400);

            mSubtitleView.startAnimation(sAni);
        }
        else{
            mTitleView = (TextView)routeInfo.findViewById(R.id.route_info_title);
            mSubtitleView = (TextView)routeInfo.findViewById(R.id.route_info_subtitle);
        }

        mTitleView.setText(item.getName());
        mSubtitleView.setText(item.getDescription());

        return routeInfo;
    }
}
