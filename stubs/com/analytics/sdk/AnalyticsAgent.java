// Stand-in for the analytics SDK's com.analytics.sdk.AnalyticsAgent (the analytics service is not
// rebuilt): build() starts a local session at once and tells the listener; events are written to
// android.util.Log (tag "AnalyticsAgent") instead of being sent.
package com.analytics.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AnalyticsAgent {

    private static final String TAG = "AnalyticsAgent";

    private final String apiKey;

    private AnalyticsAgent(String apiKey) {
        this.apiKey = apiKey;
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        Log.d(TAG, "event " + event + " " + parameters);
    }

    public static class Builder {

        private AnalyticsAgentListener listener;

        public Builder withListener(AnalyticsAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public AnalyticsAgent build(Context context, String apiKey) {
            AnalyticsAgent agent = new AnalyticsAgent(apiKey);
            Log.d(TAG, "session started for " + agent.apiKey);
            if (listener != null) {
                listener.onSessionStarted();
            }
            return agent;
        }
    }
}
