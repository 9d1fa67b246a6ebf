/*
 * Handles xhamster links by scraping attributes of the first video tag in the page text that get
 * passes back. validate uses the video's alternate image URL as the thumbnail when that string is
 * a well-formed URL, and only otherwise scrapes the poster attribute; parse scrapes the file
 * attribute as the stream address. Both regex lookups need the whole opening tag on one line,
 * because the pattern's dot does not match line breaks.
 */
package com.ixvotec.twitchswitch.media.validators;

import android.content.Context;

import com.ixvotec.twitchswitch.helpers.Callback;
import com.ixvotec.twitchswitch.media.Video;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XHamsterValidator extends VideoValidator {

    @Override
    public void validate(Context context, final Video video, final Callback<Video> callback) {
        if (!video.getUrl().contains("xhamster")) {
            callback.onResult(video);
        }
        else {
            try {
                // The URL is built only to check that the alternate image string parses, for
                // example that it has a protocol; a null or relative string throws and takes the
                // scraping path.
                new URL(video.getAlternateImageUrl());
                video.setImageUrl(video.getAlternateImageUrl());
                callback.onResult(video);
            } catch (MalformedURLException e) {
                // No usable alternate image, scrape the poster from the page instead
                getThumbnail(video.getUrl(), new Callback<String>() {
                    @Override
                    public void onResult(String result) {
                        if (result != null) {
                            video.setImageUrl(result);
                            callback.onResult(video);
                        } else {
                            // A page without a poster rejects the video with null.
                            callback.onResult(null);
                        }
                    }
                });
            }
        }
    }

    // Static methods

    public static void getThumbnail(String url, final Callback<String> cb) {
        get(url,  new Callback<String>() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    String temp = null;
                    Pattern pattern = Pattern.compile("<video\\s+.*?poster=\"([^\"]+)\".*?>");
                    Matcher matcher = pattern.matcher(result);
                    if (matcher.find()) {
                        temp = matcher.group(1);
                    }

                    cb.onResult(temp);
                } else {
                    cb.onResult(null);
                }
            }
        });
    }

    @Override
    public boolean canParse(String url) {
        return url.toLowerCase().contains("xhamster");
    }

    @Override
    public void parse(Context context, String url, String ip, String port, final ParseResult callback) {
        get(url, new Callback<String>() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    String temp = null;
                    Pattern pattern = Pattern.compile("<video\\s+.*?file=\"([^\"]+)\".*?>");
                    Matcher matcher = pattern.matcher(result);
                    if (matcher.find()) {
                        temp = matcher.group(1);
                    }

                    // Reported even when temp is null, so a page without a file attribute gives a
                    // null address.
                    callback.onResult(temp, 0, false);


                } else {
                    callback.onResult(null, 0, false);
                }
            }
        });
    }

}
