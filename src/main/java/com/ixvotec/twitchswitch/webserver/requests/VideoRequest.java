/*
 * Streams the resource named by the videoUrl parameter back to the client. OPTIONS preflights are
 * finished at once with only the CORS headers. Other methods are handled on a new thread, which
 * rebuilds the target URL, checks it with Utils.isProxied and fetches it with the shared client
 * and context. On a 200 it copies every upstream header and the body; on any other status or
 * exception it finishes the response with no body.
 */
package com.ixvotec.twitchswitch.webserver.requests;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.ixvotec.twitchswitch.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.glassfish.grizzly.http.Method;
import org.glassfish.grizzly.http.server.HttpHandler;
import org.glassfish.grizzly.http.server.Request;
import org.glassfish.grizzly.http.server.Response;

public class VideoRequest extends HttpHandler {
	private static void log(String stringToLog) {
		Log.e(VideoRequest.class.getSimpleName(), "["+VideoRequest.class.getSimpleName()+"] "+stringToLog);
	}
	
	@Override
	public void service(final Request req, final Response res) throws Exception {
		
		// The headers below are set before the method branch, so both preflight and real responses
		// carry them.
		res.suspend();
		
		res.setHeader("Access-Control-Allow-Origin","*");
		res.setHeader("Access-Control-Allow-Methods", "GET,PUT,POST,DELETE");
		// Range and Accept-Encoding are allowed so that clients can send ranged requests.
		res.setHeader("Access-Control-Allow-Headers", "Content-Type,Range,Accept-Encoding");
		
		Method method = req.getMethod();
		if (method.equals(Method.OPTIONS)) {
			res.resume();
			res.finish();
		}
		else {
			(new Thread(new Runnable() {				
				public void run() {
					try {
						AndroidHttpClient httpclient = Utils.getHttpClient();
						httpclient.getParams().setParameter("http.useragent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2062.94 Safari/537.36");
						
						String videoUrl = req.getParameter("videoUrl");
						System.out.println(videoUrl);
						Map<String,String[]> parameterMap = req.getParameterMap();
						for (String key : parameterMap.keySet()) {
							if (!key.equals("youtubeUrl") && !key.equals("videoUrl")) {
								videoUrl += "&"+key+"="+parameterMap.get(key)[0];
							}
						}
						if (!Utils.isProxied(videoUrl)) {
							throw new IOException("Not an address the app handed out: " + videoUrl);
						}
						// Only URLs that pass the isProxied check are fetched.
						HttpResponse clientResponse = httpclient.execute(new HttpGet(videoUrl), Utils.getHttpContext());
						
						StatusLine statusLine = clientResponse.getStatusLine();
						
						if (statusLine.getStatusCode() == 200) {
							HttpEntity entity = clientResponse.getEntity();
							
							Header[] headerList = clientResponse.getAllHeaders();
							
							// Every upstream header is forwarded, and the lines below then adjust
							// the length and type.
							for (Header header : headerList) {
								res.setHeader(header.getName(), header.getValue());
							}
							
							Header contentTypeHeader = clientResponse.getFirstHeader("Content-Type");
							Header contentLengthHeader = clientResponse.getFirstHeader("Content-Length");
							Header contentEncodingHeader = clientResponse.getFirstHeader("Content-Encoding");
							
							// This default is used when upstream sends no Content-Type.
							String contentType = "text/html";
							// A "chunked" encoding takes precedence, and otherwise the upstream
							// length is set on the response.
							if (contentEncodingHeader != null && contentEncodingHeader.getValue().toLowerCase().equals("chunked")) {
								res.setHeader("Content-Encoding", "chunked");
							}
							else if (contentLengthHeader != null) {
								long contentLength = Long.parseLong(contentLengthHeader.getValue());
								res.setContentLengthLong(contentLength);
							}
							if (contentTypeHeader != null) {
								contentType = contentTypeHeader.getValue();
							}
							
							res.setContentType(contentType);
							
							InputStream in = entity.getContent();
							OutputStream out = res.getOutputStream();
							
							int bytesRead;
							// Copies the body in 1 KB chunks until read returns -1, and only then
							// resumes the response.
							byte[] buffer = new byte[1024];
							while ((bytesRead = in.read(buffer)) != -1) {
								out.write(buffer, 0, bytesRead);
							}
							
							res.resume();
							
							res.finish();
							
							return;
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached on a non-200 status or any exception, and ends the response with the
					// headers already set but no body.
					log("Something died...");
					res.resume();
					res.finish();
				}
			})).start();
		}
	}
}
