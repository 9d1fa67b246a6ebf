/*
 * Serves a streaming manifest fetched for the youtubeUrl parameter, rewriting every URL in its
 * text so the client loads media through the local webserver's /video endpoint. service suspends
 * the response, answers CORS preflight directly, and hands the rest to a new thread. That thread
 * fetches the text, collects matching URLs, replaces each one in place and writes the result. The
 * thread then resumes and finishes the response.
 */
package com.ixvotec.twitchswitch.webserver.requests.youtube;

import android.util.Log;

import com.ixvotec.twitchswitch.Utils;
import com.ixvotec.twitchswitch.media.parsers.youtube.YoutubeHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.glassfish.grizzly.http.Method;
import org.glassfish.grizzly.http.server.HttpHandler;
import org.glassfish.grizzly.http.server.Request;
import org.glassfish.grizzly.http.server.Response;

public class YoutubeMPDRequest extends HttpHandler {

    @Override
    public void service(Request req, final Response res) throws Exception {

        final String youtubeUrl = req.getParameter("youtubeUrl");

        // Suspending lets the worker thread complete the response after service returns; every
        // path must later call resume and finish or the client waits forever.
        res.suspend();

        res.setHeader("Access-Control-Allow-Origin", "*");
        res.setHeader("Access-Control-Allow-Methods", "GET,PUT,POST,DELETE");
        res.setHeader("Access-Control-Allow-Headers", "Content-Type,Range,Accept-Encoding");

        // An OPTIONS preflight gets only the CORS headers above and an empty body.
        if (req.getMethod().equals(Method.OPTIONS)) {
            res.resume();
            res.finish();
        } else {
            /*Get pagecontents and alter any links so they redirect to local webserver*/
            final Thread proxyThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // The manifest is fetched only when Utils.isProxied accepts the URL.
                    // Otherwise, or when the fetch returns null, the body sent is empty.
                    String xml = Utils.isProxied(youtubeUrl) ? YoutubeHelper.getUrl(youtubeUrl) : null;
                    if (xml == null) {
                        xml = "";
                    }

                    Matcher httpMatcher = Pattern.compile(">\\(?\\b(http://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]<").matcher(xml);
                    Matcher httpsMatcher = Pattern.compile(">\\(?\\b(https://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]<").matcher(xml);
                    ArrayList<String> foundUrls = new ArrayList<String>();
                    while(httpMatcher.find()) {
                        // Drops the enclosing '>' and '<' so only the URL text is kept for the
                        // replacement below.
                        String foundUrl = httpMatcher.group(0).substring(1, httpMatcher.group().length()-1);
                        foundUrls.add(foundUrl);
                    }
                    while(httpsMatcher.find()) {
                        String foundUrl = httpsMatcher.group(0).substring(1, httpsMatcher.group().length()-1);
                        foundUrls.add(foundUrl);
                    }
                    for(int i=0; i<foundUrls.size(); i++) {
                        String url = foundUrls.get(i);
                        Log.e("YoutubeMPDRequest", Utils.encodeXMLComponent("http://"+Utils.getIPAddress(true)+":"+Utils.getWebserverPort()+"/video?videoUrl="+Utils.encodeURIComponent(url.replace("&amp;", "&"))));

                        // Escaped ampersands are turned back into real ones before the URL goes
                        // through allowProxy. For example, "a?x=1&amp;y=2" becomes "a?x=1&y=2".
                        // The URL is then URI-encoded into the videoUrl parameter and XML-encoded,
                        // so the new link is valid inside the manifest.
                        xml = xml.replace(url, Utils.encodeXMLComponent("http://"+Utils.getIPAddress(true)+":"+Utils.getWebserverPort()+"/video?videoUrl="+Utils.encodeURIComponent(Utils.allowProxy(url.replace("&amp;", "&")))));

                    }


                    OutputStream out = res.getOutputStream();
                    try {
                        // getBytes uses the platform default charset. A failed write is only
                        // logged, and the response is still finished below.
                        out.write(xml.getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch(Exception e) {

                    }

                    res.resume();
                    res.finish();

                }
            });
            proxyThread.start();
        }

    }

}
