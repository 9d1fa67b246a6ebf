package com.ixvotec.twitchswitch.media.parsers.youtube;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ixvotec.twitchswitch.helpers.Callback;

import java.util.ArrayList;

/**
 * Resolves a video page URL into playable stream URLs off the UI thread; the result callback
 * always receives a list, never null.
 */
public class YouTubePageStreamUriGetter extends AsyncTask<String, String, ArrayList<YoutubeVideo>> {

    private final Callback callback;
    /**
     * May be null, in which case no thumbnail lookup is made.
     */
    private final Callback<String> imageCallback;
    private ArrayList<YoutubeVideo> videoList;
    ProgressDialog progressDialog;

    public YouTubePageStreamUriGetter(Callback cb){
        callback = cb;
        imageCallback = null;
    }

    public YouTubePageStreamUriGetter(Callback cb, Callback<String> imageCallback){
        callback = cb;
        this.imageCallback = imageCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<YoutubeVideo> doInBackground(String... params) {
        try {
            // Only the first parameter is read; it is the video page URL.
            String url = params[0];
            //So lets first try the get_video_info url!
            this.videoList = YoutubeHelper.getVideoUrlsFromVideoInfo(url);

            // A null from the video-info route means it could not supply URLs, so the page is
            // scraped instead; an empty list does not trigger the fallback.
            if(this.videoList == null){
                //We can't play this video, so the info wasn't available
                //so we have to get urls from the page
                this.videoList = YoutubeHelper.getVideoUrlsFromPage(url);
            }

            if(imageCallback != null){
                String smallDefaultThumbnail = YoutubeHelper.getThumbnailsFromYoutubePage(url);
                if(smallDefaultThumbnail != null) {
                    // This runs on the background thread, so the image callback must not touch
                    // views directly.
                    imageCallback.onResult(smallDefaultThumbnail);
                }
            }
            return this.videoList;
        } catch (Exception e) {
            // Any failure, including parse errors in the helpers, keeps the streams already found;
            // with none, onPostExecute passes on an empty list rather than an error.
            return this.videoList;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<YoutubeVideo> streams) {
        super.onPostExecute(streams);
        // The page fallback can return null; this turns it into an empty list on the UI thread.
        if(streams != null){
            callback.onResult(streams);
        }
        else{
            callback.onResult(new ArrayList<YoutubeVideo>());
        }
    }

}
