// Stand-in for com.crashlytics.android.Crashlytics (the crash reporting service is not rebuilt):
// the kit handed to Fabric.with; nothing is reported.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
