/*
 * Fetches one JSON ad feed over HTTP on a new thread for each load call, turns it into an AdData,
 * and posts the result to the listener through a Handler bound to the main looper. fetch returns
 * the whole body or throws on any status other than 200, and parse reads every field as optional.
 * load catches both kinds of failure and only logs them, so no callback fires. Each load starts
 * its own thread with no cancellation, so overlapping calls may deliver their results in any
 * order.
 */
package com.caldano.homeadslibrary;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.caldano.homeadslibrary.model.AdData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the house ad from the ad feed server on a background thread and hands it to the listener
 * on the main thread. When the feed cannot be read or parsed the listener is not called.
 * <p>
 * The feed address is {@link #DEFAULT_FEED_URL} unless the Java system property
 * {@code homeads.url} names another one (for example a server on this machine).
 * <p>
 * The feed is one JSON object:
 * <pre>
 * {"title": "...", "subtitle": "...", "footer": "...", "buttonText": "...",
 *  "imageUrl": "icon URL", "packageName": "...", "images": ["image URL", ...]}
 * </pre>
 * A missing text or icon URL becomes "", missing images an empty list.
 */
public class AdLoader {
    public static final String FEED_URL_PROPERTY = "homeads.url";
    public static final String DEFAULT_FEED_URL = "https://promo.example/homeads/feed.json";

    /**
     * Used for both the connect and the read timeout, so a stalled connect or a stalled read each
     * fails after 15 seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Handler mainHandler;
    private final AdLoadListener listener;

    public interface AdLoadListener {
        void onAdLoaded(AdData data);
    }

    public AdLoader(Context context, AdLoadListener listener) {
        // getMainLooper makes the callback run on the UI thread whichever thread builds the
        // loader; only the Handler is kept, not the context.
        this.mainHandler = new Handler(context.getMainLooper());
        this.listener = listener;
    }

    public void load() {
        // The property is read on each load call, so a value set before a later call takes effect
        // without a new AdLoader.
        final String feedUrl = System.getProperty(FEED_URL_PROPERTY, DEFAULT_FEED_URL);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetch and parse both run here, off the main thread; the post happens only
                    // when both succeed.
                    final AdData data = parse(new JSONObject(fetch(feedUrl)));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdLoaded(data);
                        }
                    });
                } catch (IOException e) {
                    Log.e("AdLoader", "load: " + e.getMessage());
                } catch (JSONException e) {
                    Log.e("AdLoader", "load: " + e.getMessage());
                }
            }
        }, "AdLoader").start();
    }

    private static String fetch(String feedUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            // getResponseCode sends the request; any other status, for example 404 or 500, becomes
            // an IOException carrying the code and the URL.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + feedUrl);
            }
            InputStream input = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            StringBuilder text = new StringBuilder();
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line ends, so a newline is added back; JSON parsing does not
                    // depend on them.
                    text.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
            return text.toString();
        } finally {
            // Runs even when the status check throws, so the connection is released on every path.
            connection.disconnect();
        }
    }

    private static AdData parse(JSONObject json) throws JSONException {
        List<String> images = new ArrayList<String>();
        // optJSONArray gives null when "images" is missing or is not an array, and the list then
        // stays empty.
        JSONArray imageArray = json.optJSONArray("images");
        if (imageArray != null) {
            for (int i = 0; i < imageArray.length(); i++) {
                // Elements are added in feed order, which is the order the adapter shows them by
                // position.
                images.add(imageArray.getString(i));
            }
        }
        return new AdData(
                json.optString("title", ""),
                json.optString("subtitle", ""),
                json.optString("footer", ""),
                json.optString("buttonText", ""),
                json.optString("imageUrl", ""),
                json.optString("packageName", ""),
                images);
    }
}
