// Stand-in for Crashlytics Answers' com.crashlytics.android.answers.Answers (the analytics service
// is not rebuilt): custom events are written to android.util.Log (tag "Answers") instead of being
// sent.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", "custom event " + event);
    }
}
