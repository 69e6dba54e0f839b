// Stand-in for the analytics SDK's com.analytics.sdk.AnalyticsAgentListener (the analytics
// service is not rebuilt): told when the agent's session has started.
package com.analytics.sdk;

public interface AnalyticsAgentListener {

    void onSessionStarted();
}
