/*
 * Names a subreddit, with a description and database id, and renders it for display through
 * toString. getSubreddit checks that a typed subreddit exists by fetching its JSON from Reddit on
 * a new thread, and reports a Subreddit, or null when the request fails, returns a status other
 * than 200, or cannot be parsed. Names joined with "+" are checked against the hot listing, others
 * against the about page, which also supplies the display name and header title. The callback runs
 * on the worker thread, and each lookup call returns at once.
 */
package com.ixvotec.twitchswitch.media;

import com.ixvotec.twitchswitch.helpers.Callback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subreddit implements Serializable {
	private String name;
	/**
	 * Stored as the name to stand for the front page; toString shows it as "Front Page" and
	 * RedditClient swaps it for the database's front page name.
	 */
	public final static String FRONTPAGE = "__FRONTPAGE__";
	private String description;
	private Integer databaseId;
	
	@Override
	public String toString() {
		// Names containing "<" are shown as they are; otherwise "videos" becomes "/r/videos".
		return name.indexOf("<") > -1 ? name : 
				(name.equals(Subreddit.FRONTPAGE) ? "Front Page" : "/r/" + name);
	}
	
	public Subreddit() {
		
	}
	
	public Subreddit(String name, String description) {
		this.name = name;
		this.description = description;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @return the name without any prefix
	 */
	public String getName() {
		return name;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}

	public Integer getDatabaseId() {
		return databaseId;
	}

	public void setDatabaseId(Integer databaseId) {
		this.databaseId = databaseId;
	}
	
	public static void getSubredditByHot(final String subreddit, final Callback<Subreddit> cb) {
		// Keeps only the text after the last slash: "/r/videos" gives "videos", and a name with no
		// slash is kept whole.
		final String subredditStrip = subreddit.substring(subreddit.lastIndexOf("/")+1);
		Thread t = new Thread(new Runnable() {
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				try {
					HttpGet get = new HttpGet("http://www.reddit.com/r/" + subredditStrip + "/hot.json");
					get.setHeader("X-Accept", "application/json");
					get.setHeader("Content-type", "application/json; charset=UTF-8");
					HttpResponse clientResponse = httpclient.execute(get);
	
					StatusLine statusLine = clientResponse.getStatusLine();
					// Any other status falls through to the null callback after the finally block.
					if (statusLine.getStatusCode() == 200) {
						InputStream in = clientResponse.getEntity().getContent();
				
						BufferedReader isr = new BufferedReader(
								new InputStreamReader(in));
						StringBuilder builder = new StringBuilder();
						String line;
						while ((line = isr.readLine()) != null) {
							builder.append(line + "\n");
						}
		
						JSONObject obj = new JSONObject(builder.toString());
						
						JSONArray list = obj.getJSONObject("data").getJSONArray("children");
		
						// Check if this is valid
						if (list.length() == 0) {
							// A listing with no posts is reported as null, the same as a failed
							// request.
							cb.onResult(null);
							return;
						}

						// The stripped name, the one just checked, is used for both the name and
						// the description.
						cb.onResult(new Subreddit(subredditStrip, subredditStrip));
						return;
					}
				} catch (ClientProtocolException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (JSONException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// Runs on every path, including the early returns after a result, so the
					// connection manager is shut down each time.
					httpclient.getConnectionManager().shutdown();
				}
				// Reached only after a status other than 200 or a caught exception.
				cb.onResult(null);
			}
		});
		t.start();
	}
	
	public static void getSubredditByAbout(final String subreddit, final Callback<Subreddit> cb) {
		final String subredditStrip = subreddit.substring(subreddit.lastIndexOf("/")+1);
		Thread t = new Thread(new Runnable() {
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				try {
					HttpGet get = new HttpGet("http://www.reddit.com/r/" + subredditStrip + "/about.json");
					get.setHeader("X-Accept", "application/json");
					get.setHeader("Content-type", "application/json; charset=UTF-8");
					HttpResponse clientResponse = httpclient.execute(get);
	
					StatusLine statusLine = clientResponse.getStatusLine();
					if (statusLine.getStatusCode() == 200) {
						InputStream in = clientResponse.getEntity().getContent();
				
						BufferedReader isr = new BufferedReader(
								new InputStreamReader(in));
						StringBuilder builder = new StringBuilder();
						String line;
						while ((line = isr.readLine()) != null) {
							builder.append(line + "\n");
						}
		
						JSONObject obj = new JSONObject(builder.toString());
						
						JSONObject response = obj.getJSONObject("data");
						
						// The name reported by the server, not the stripped input, becomes the
						// Subreddit name.
						String subredditName = response.getString("display_name");
						String subredditDescription = response.getString("header_title");
						// A header title that reads as the text "null" is replaced by the display
						// name.
						if (subredditDescription == null || subredditDescription.equals("null")) {
							subredditDescription = subredditName;
						}
						
						cb.onResult(new Subreddit(subredditName, subredditDescription));
						return;
					}
				} catch (ClientProtocolException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (JSONException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
				cb.onResult(null);
			}
		});
		t.start();
	}
	
	public static void getSubreddit(final String subreddit, final Callback<Subreddit> callback) {
		if (subreddit.contains("+")) {
			// Combined subreddits are validated with the hot listing
			getSubredditByHot(subreddit, callback);
		} else {
			getSubredditByAbout(subreddit, callback);
		}
	}
}
