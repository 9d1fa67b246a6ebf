/*
 * Loads a bitmap in the background from the first of several URLs that yields one, optionally
 * crops it, and shows it in one or two image views on completion. Results are kept in a static map
 * shared by every task and exposed through getCache, so repeat requests for a URL skip the
 * network. doInBackground tries the URLs in order through getBitmap, which checks the cache before
 * downloading. onPostExecute then fills the views and hides the loading view.
 */
package com.ixvotec.twitchswitch.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView _outputImageView;
    ImageView _outputImageView2;
    View _loadingView;
    boolean _cropTops = false;
    /**
     * Unbounded: entries are added but never removed.
     */
    private static Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

    public static Bitmap getCache(String url) {
        return cache.get(url);
    }

    public DownloadImageTask(ImageView outputImageView, View loadingView) {
        _outputImageView = outputImageView;
        _loadingView = loadingView;
    }

    public DownloadImageTask(ImageView outputImageView, View loadingView, boolean cropTops) {
        _outputImageView = outputImageView;
        _loadingView = loadingView;
        _cropTops = cropTops;
    }

    public DownloadImageTask(ImageView outputImageView, ImageView outputImageView2, View loadingView) {
        _outputImageView = outputImageView;
        _outputImageView2 = outputImageView2;
        _loadingView = loadingView;
    }

    public DownloadImageTask(ImageView outputImageView, ImageView outputImageView2, View loadingView, boolean cropTops) {
        _outputImageView = outputImageView;
        _outputImageView2 = outputImageView2;
        _loadingView = loadingView;
        _cropTops = cropTops;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap result = null;

        for (String url : urls) {
            result = getBitmap(url);

            if (result != null) {
                // Stored under the first URL even when a later one produced the bitmap, so a later
                // lookup by the first URL hits the cache.
                cache.put(urls[0], result);
                break;
            }
        }

        return result;
    }

    private Bitmap getBitmap(String url) {
        Bitmap result = null;

        result = cache.get(url);

        if (result != null) {
            Log.e("DownloadImageTask", "Cache hit");
        } else {
            try {
                InputStream in = new URL(url).openStream();
                result = BitmapFactory.decodeStream(in);
                in.close();

                if (_cropTops) {
                    // Keeps the middle three quarters of the height, dropping an eighth from top
                    // and bottom. For example, a 400-pixel-tall image becomes rows 50 to 349,
                    // which is 300 pixels.
                    result = Bitmap.createBitmap(result, 0, (int) (result.getHeight() * 0.125), result.getWidth(), (int) (result.getHeight() * 0.75));
                }
            } catch (Exception e) {
                Log.e("Error", "" + e.getMessage());
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Runs on the UI thread. A null result is still set, which clears the image. The second
        // view and the loading view are touched only when the first view exists.
        if (_outputImageView != null) {

            _outputImageView.setImageBitmap(result);

            if (_outputImageView2 != null) {
                _outputImageView2.setImageBitmap(result);
            }

            if (_loadingView != null) {
                _loadingView.setVisibility(View.GONE);
            }
        }
    }
}
