package com.talvelor.library.util;

import android.os.Build;
import android.telephony.SignalStrength;

public class SignalLevels {

    /**
     * Cell signal level from 0 (none or unknown) to 4 (great), the range StatusIcons maps to
     * icons. Android 6.0 and above compute it themselves; older platforms are bucketed here from
     * the GSM ASU or the CDMA dBm value.
     */
    @SuppressWarnings("deprecation")
    public static int getSignalLevel(SignalStrength signalStrength) {
        if (signalStrength == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return signalStrength.getLevel();
        }
        if (signalStrength.isGsm()) {
            int asu = signalStrength.getGsmSignalStrength();
            // 99 means unknown.
            if (asu <= 2 || asu == 99) return 0;
            if (asu >= 12) return 4;
            if (asu >= 8) return 3;
            if (asu >= 5) return 2;
            return 1;
        }
        int dbm = signalStrength.getCdmaDbm();
        if (dbm >= -75) return 4;
        if (dbm >= -85) return 3;
        if (dbm >= -95) return 2;
        if (dbm >= -100) return 1;
        return 0;
    }
}
