// Stand-in for Fabric's io.fabric.sdk.android.Kit (the crash reporting service is not rebuilt):
// the type of what Fabric.with is given.
package io.fabric.sdk.android;

public abstract class Kit {
}
