/*
 * Pages through the hot listing of one subreddit and hands each post that parses as a video to the
 * handler set on the base class. getVideos builds a request object, search turns it into a query
 * URL and fetches it on a background thread through get, and the callback records the id of the
 * last child so that getMoreVideos can carry it as the "after" cursor. The request object, last
 * page id and returned count are state shared between calls. Results arrive on the fetch thread,
 * not the caller's, so setHandler must have been called before search.
 */
package com.ixvotec.twitchswitch.media.providers;

import android.content.Context;

import com.ixvotec.twitchswitch.helpers.Callback;
import com.ixvotec.twitchswitch.media.RedditVideo;
import com.ixvotec.twitchswitch.service.CrashReportService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedditProvider extends VideoProvider {

	private static final String REDDIT_URL = "https://reddit.com/";
	
	private static final String REDDIT_HOT_URL = "https://reddit.com/hot.json";
	
	private static final String REDDIT_NEW_URL = "https://reddit.com/new.json";
	
	private static final String REDDIT_TOP_URL = "https://reddit.com/top.json";
	
	private static final String REDDIT_CONTROVERSIAL_URL = "https://reddit.com/controversial.json";
	
	/**
	 * ":SUBREDDIT:" is a placeholder that is replaced with the subreddit name before use.
	 */
	private static final String SUBREDDIT_URL = "https://reddit.com/r/:SUBREDDIT:/";
	
	private static final String SUBREDDIT_HOT_URL = "https://reddit.com/r/:SUBREDDIT:/hot.json";
	
	private static final String SUBREDDIT_NEW_URL = "https://reddit.com/r/:SUBREDDIT:/new.json";
	
	private static final String SUBREDDIT_TOP_URL = "https://reddit.com/r/:SUBREDDIT:/top.json";
	
	private static final String SUBREDDIT_CONTROVERSIAL_URL = "https://reddit.com/r/:SUBREDDIT:/controversial.json";
	
	private static final String SUBREDDIT_SEARCH_URL = "https://reddit.com/r/:SUBREDDIT:/search.json";
	
	String _subredditName;
	
	/**
	 * Written by getVideos and then changed in place by getMoreVideos, so both return the same
	 * object.
	 */
	private volatile JSONObject _lastSearch;
	
	/**
	 * Count of children in the most recent successful response; stays -1 until one has arrived.
	 */
	private int _returnedNum = -1;
	
	/**
	 * Bare id of the last child in the most recent response; written on the fetch thread and read
	 * by getMoreVideos.
	 */
	private volatile String _lastPageId = null;
	
	private Context _context;
	
	public RedditProvider(Context context, String subredditName) {
		_context = context;
		_subredditName = subredditName;
	}
	
	/**
	 * Only builds the request (url and limit); nothing is fetched until it is passed to search. It
	 * is kept so that getMoreVideos can page on from it.
	 */
	public JSONObject getVideos(int maxResults) {
		
		String url = SUBREDDIT_HOT_URL.replace(":SUBREDDIT:", _subredditName);
		
		JSONObject search = new JSONObject();
		try {
			search.put("url", url);
			search.put("limit", maxResults);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		_lastSearch = search;
		
		return search;
	}
	
	/**
	 * Must follow getVideos, because it adds to that same request object. "after" takes
	 * whatever _lastPageId holds now. Before any page has come back it is null, and org.json drops
	 * a key put with null, so no paging is added.
	 */
	public JSONObject getMoreVideos() {
		try {
			_lastSearch.put("after", _lastPageId);
		} catch (JSONException e) {
			e.printStackTrace();
			CrashReportService.logException(_context, e, false);
		}
		
		return _lastSearch;
	}
	
	public void search(JSONObject request) {
		try {
			String url = request.getString("url");
			
			// Example: ".../r/videos/hot.json" with limit 25 and after "abc123" becomes
			// ".../r/videos/hot.json?limit=25&after=t3_abc123&restrict_sr=on"; the "t3_" prefix is
			// added here because only the bare id is stored.
			url += "?limit=" + request.getInt("limit");
			
			if(request.has("after")) {
				String after = request.getString("after");
									
				url += "&after=t3_" + after + "&restrict_sr=on";
			}
			
			this.get(url, request, new Callback<JSONObject>() {
	            @Override
	            public void onResult(JSONObject data) {
	                // A null result means the fetch failed; nothing is reported and the paging
	                // state is left as it was.
	                if (data != null) {
	                	try {
	                		// An empty children array makes length()-1 equal -1, so getJSONObject
	                		// throws JSONException, which is caught below and leaves _lastPageId
	                		// and _returnedNum unchanged.
	                		JSONArray children = ((JSONObject)data.get("data")).getJSONArray("children");
	                		JSONObject obj = children.getJSONObject(children.length()-1).getJSONObject("data");
	                		// The cursor comes from the last child whether or not that child
	                		// parses as a video, so the next page starts after everything already
	                		// seen.
	                		_lastPageId = obj.getString("id");
	                		
	                		// Counts every child, including those that parseJSONObject turns into
	                		// null and that are not passed on.
	                		_returnedNum = children.length();
	                		
	                		for(int i=0;i<children.length();i++) {
	                			obj = children.getJSONObject(i).getJSONObject("data");
	                			RedditVideo video = RedditVideo.parseJSONObject(obj);
	                			
	                			
	                			if(video != null) {
	                				// Runs on the fetch thread, once per child that parsed as a
	                				// video, in listing order.
	                				getHandler().onVideoAdded(video);
	                			}
	                			
	                			if(i == children.length() - 1) {
	                				
	                			}
	                		}
	                		
	                	} catch(JSONException e) {
	                		e.printStackTrace();
	                		CrashReportService.logException(_context, e, false);
	                	}
	                }
	            }
	        });
			
		} catch(JSONException e) {
			e.printStackTrace();
			CrashReportService.logException(_context, e, false);
		}
	}
	
	/**
	 * Runs the request on a new thread; cb gets the parsed JSON body on HTTP 200, and null on any
	 * other status or when fetching or parsing throws.
	 */
	private void get(final String url, final JSONObject data, final Callback<JSONObject> cb) {
		
        new Thread(new Runnable() {

            @Override
            public void run() {

                HttpClient httpclient = new DefaultHttpClient();
                
                try {

                    HttpGet get = new HttpGet(url);

                    get.setHeader("X-Accept", "application/json");

                    get.setHeader("Content-type", "application/json; charset=UTF-8");

                    HttpResponse clientResponse = httpclient.execute(get);

                    StatusLine statusLine = clientResponse.getStatusLine();

                    if (statusLine.getStatusCode() == 200) {

                        InputStream in = clientResponse.getEntity().getContent();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        StringBuilder builder = new StringBuilder();

                        String line = null;

                        while ((line = reader.readLine()) != null) {
                            builder.append(line + "\n");
                        }

                        // The return skips the null callback below, while the finally block still
                        // shuts the client down.
                        cb.onResult(new JSONObject(builder.toString()));
                        return;
                    }
                } catch (ClientProtocolException e) {

                    e.printStackTrace();
                	CrashReportService.logException(_context, e, false);
                } catch (IOException e) {

                	e.printStackTrace();
                	CrashReportService.logException(_context, e, false);
                } catch(JSONException e) {

                	e.printStackTrace();
                	CrashReportService.logException(_context, e, false);
                } catch(Exception e) {

                	e.printStackTrace();
                	CrashReportService.logException(_context, e, false);
                } finally {
                    // Each call makes its own client, so shutting down its connection manager here
                    // releases that client's connections on success and on failure alike.
                    httpclient.getConnectionManager().shutdown();
                }

                cb.onResult(null);
            }

        }).start();
    }
	
	/**
	 * Returns -1 until a response has been parsed.
	 */
	public int getReturnedCount() {
		return _returnedNum;
	}
}
