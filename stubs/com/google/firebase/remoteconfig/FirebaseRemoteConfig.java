// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (the old API with
// activateFetched; the config server is not rebuilt). The "server" is a local properties file
// (key=value lines, UTF-8) named by the Java system property "remoteconfig.file", read at each
// fetch:
//   - fetch(cacheExpirationSeconds) loads the file's values, unless values fetched less than
//     cacheExpirationSeconds ago are still kept; the returned Task fails when the property is not
//     set or the file cannot be read (as a fetch fails when the server cannot be reached);
//   - activateFetched() makes the last fetched values current (true if there were new ones);
//   - getString(key) reads the current values, "" for a missing key.
// There are no built-in values.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class FirebaseRemoteConfig {

    public static final String SOURCE_PROPERTY = "remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Properties activeValues = new Properties();
    private Properties fetchedValues;
    private long fetchTime;
    private boolean fetchedPending = false;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The settings are only kept and logged in this stub, so developer mode changes nothing about
     * fetching. In the SDK of this API, developer mode lifts the fetch throttling.
     */
    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        Log.d("FirebaseRemoteConfig", "settings: " + settings);
    }

    /**
     * The file is read on the calling thread, and the Task is already complete when it is
     * returned. In the SDK, fetch does its work in the background and completes the Task later.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        if (fetchedValues != null && now - fetchTime < cacheExpirationSeconds * 1000L) {
            return Tasks.forResult(null);
        }
        String path = System.getProperty(SOURCE_PROPERTY);
        if (path == null || path.isEmpty()) {
            return Tasks.forException(new IOException("No remote config source: system property "
                    + SOURCE_PROPERTY + " is not set"));
        }
        Properties values = new Properties();
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
            values.load(reader);
        } catch (IOException e) {
            return Tasks.forException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("FirebaseRemoteConfig", "close " + e.getMessage());
                }
            }
        }
        fetchedValues = values;
        fetchTime = now;
        fetchedPending = true;
        return Tasks.forResult(null);
    }

    public synchronized boolean activateFetched() {
        if (!fetchedPending) {
            return false;
        }
        activeValues = fetchedValues;
        fetchedPending = false;
        return true;
    }

    public synchronized String getString(String key) {
        return activeValues.getProperty(key, "");
    }
}
