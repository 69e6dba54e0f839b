/*
 * Downloads a URL with a blocking HTTP GET and parses the response body as one JSON object.
 * fetchJson passes the entity stream to readStream, which collects the text line by line. Any
 * network, read or parse error is printed and leaves the result null.
 */
package com.zalvabex.ads;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteJsonLoader {
	public static String readStream(InputStream input)
	{
		BufferedReader r = new BufferedReader(new InputStreamReader(input));
		StringBuilder total = new StringBuilder();
		String line;
		try {
			// readLine strips each line terminator, so "\n" is added back: a body with the lines
			// "a" and "b" becomes "a\nb\n".
			while ((line = r.readLine()) != null) {
			    total.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	    return total.toString();
	}
	

	public static JSONObject fetchJson(String url) {
		
		JSONObject json = null;
		HttpClient client = new DefaultHttpClient();

		HttpGet req = new HttpGet(url);
		try {
			HttpResponse res = client.execute(req);
			HttpEntity ent = res.getEntity();
			if (ent != null) {
				InputStream in = ent.getContent();
				String str = readStream(in);
				json = new JSONObject(str);
				in.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs after success and after every caught error, so the client's connections are
			// always shut down.
			client.getConnectionManager().shutdown();
		}
		
		return json;
	}
	
	
}
