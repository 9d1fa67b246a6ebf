/*
 * Recognises YouTube links, derives a thumbnail from the video id and asks YoutubeHelper whether
 * the video may be playable. parse hands the page URL to YouTubePageStreamUriGetter and reports
 * the first stream it returns, together with that stream's start position.
 */
package com.ixvotec.twitchswitch.media.validators;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.ixvotec.twitchswitch.helpers.Callback;
import com.ixvotec.twitchswitch.media.Video;
import com.ixvotec.twitchswitch.media.parsers.youtube.YouTubePageStreamUriGetter;
import com.ixvotec.twitchswitch.media.parsers.youtube.YoutubeHelper;
import com.ixvotec.twitchswitch.media.parsers.youtube.YoutubeVideo;

import java.util.ArrayList;

public class YoutubeValidator extends VideoValidator {

    @Override
    public void validate(Context context, final Video video, final Callback<Video> callback) {
        String url = video.getUrl();

        if (url.indexOf("youtube.com") == -1 && url.indexOf("youtu.be") == -1) {
            callback.onResult(video);
        }
        else {
            Uri uri = Uri.parse(url);

            String youtubeId = null;
            // Watch links carry the id in v, so youtube.com/watch?v=abc gives abc; short links
            // such as youtu.be/abc use the last path segment.
            if (uri.getQueryParameterNames().contains("v")) {
                youtubeId = uri.getQueryParameter("v");
            }
            else {
                youtubeId = uri.getLastPathSegment();
            }
            // Without an id the video is rejected synchronously, before any thread starts.
            if (youtubeId == null || "".equals(youtubeId)) {
                callback.onResult(null);
                return;
            }
            String imageUrl = "http://img.youtube.com/vi/" + youtubeId + "/0.jpg";
            video.setImageUrl(imageUrl);
            // The playability check runs off the caller's thread, so callback fires on this new
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (YoutubeHelper.canPossiblyPlay(video)) {
                        callback.onResult(video);
                    } else {
                        callback.onResult(null);
                    }

                }
            }).start();
        }
    }

    @Override
    public boolean canParse(String url) {
        // "youtu" matches both youtube.com and youtu.be, case-insensitively.
        return url.toLowerCase().contains("youtu");
    }

    @Override
    public void parse(Context context, final String url, String ip, String port, final ParseResult callback) {
        Log.e("YoutubeValidator", "YoutubeValidator - parse - " + url);
        new YouTubePageStreamUriGetter(new Callback<ArrayList<YoutubeVideo>>() {
            @Override
            public void onResult(ArrayList<YoutubeVideo> result) {
                Log.e("YoutubeValidator", "YoutubeValidator - parseCallback - " + result);
                // Only the first entry is used; a null list, an empty list or a null url all give
                // a null address with start 0.
                if (result != null && result.size() > 0) {
                    if (result.get(0).url != null) {
                        callback.onResult(result.get(0).url, result.get(0).startPosition, false);
                        return;
                    }
                }
                callback.onResult(null, 0, false);
            }
        }).execute(url);
    }
}
