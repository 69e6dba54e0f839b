// Stand-in for Fabric's io.fabric.sdk.android.Fabric (the crash reporting service is not
// rebuilt): with() only keeps the kits it was given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(Arrays.asList(kits));
            Log.d("Fabric", "initialized with " + singleton.kits.size() + " kit(s)");
        }
        return singleton;
    }
}
