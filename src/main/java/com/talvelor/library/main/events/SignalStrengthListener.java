/*
 * Tracks the mobile signal level and operator name and reports them to a SignalListener when they
 * change. The first callback always builds a CellInfo and notifies, falling back to level 0 and
 * "Unknown" when the radio is unusable. Later callbacks update that same CellInfo in place. They
 * notify only when cellular service is usable and the level or operator differs from the stored
 * values. Airplane mode, phone type and SIM state together decide whether the radio is usable.
 */
package com.talvelor.library.main.events;

import android.content.Context;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.talvelor.library.domain.cell.CellInfo;
import com.talvelor.library.util.AndroidVersions;
import com.talvelor.library.util.SignalLevels;

public class SignalStrengthListener extends PhoneStateListener {
    private SignalListener listener;
    private Context context;
    private TelephonyManager telephonyManager;
    private CellInfo cellInfo;

    public SignalStrengthListener(SignalListener listener, Context context,
                                  TelephonyManager tm) {
        this.context = context;
        this.listener = listener;
        telephonyManager = tm;
    }

    /**
     * Synchronized so that overlapping callbacks cannot interleave the read, compare and update of
     * cellInfo.
     */
    @Override
    public synchronized void onSignalStrengthsChanged(SignalStrength sig) {
        super.onSignalStrengthsChanged(sig);
        boolean notify = false;
        if (cellInfo == null) {
            cellInfo = createCellInfo(sig);
            notify = true;
        } else if (isCellularReady()) {
            int level = SignalLevels.getSignalLevel(sig);
            String operatorName = telephonyManager.getNetworkOperatorName();

            // Example: stored level 3 with operator "Net" and a new reading of level 3 and "Net"
            // gives false; a new level of 2 gives true.
            notify = !((level == cellInfo.level) && (cellInfo.operator.equals(operatorName)));

            if (notify) {
                if (cellInfo == null) {
                    cellInfo = new CellInfo(level, operatorName);
                } else {
                    // The stored instance is updated in place, so the listener is passed this same
                    // object every time it is notified.
                    cellInfo.setInfo(level, operatorName);
                }
            }
        }
        if (notify) {
            // Both callbacks fire together on each change, with the data-carrying call first.
            listener.onCellInfo(cellInfo);
            listener.onCellInfoUpdate();
        }

    }

    private boolean isCellularReady() {
        boolean isFlightMode;
        // Reads airplane mode from the Global or System settings table, depending on what
        // AndroidVersions reports; the default of 0 treats a missing setting as airplane mode off.
        if (AndroidVersions.supportsGlobalSettings()) {
            isFlightMode = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            isFlightMode = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }
        // Ready means airplane mode is off, the device has a phone radio, and the SIM reports
        // READY.
        return !isFlightMode &&
                telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE &&
                telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private CellInfo createCellInfo(SignalStrength sig) {
        boolean isFlightMode;
        if (AndroidVersions.supportsGlobalSettings()) {
            isFlightMode = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            isFlightMode = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }

        // Applies the same readiness test as isCellularReady.
        if (!isFlightMode &&
                telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE &&
                telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return new CellInfo(SignalLevels.getSignalLevel(sig), telephonyManager.getNetworkOperatorName());
        } else {
            // Fallback values for the first callback; a later ready callback replaces them once
            // the live level or operator differs.
            return new CellInfo(0, "Unknown");
        }
    }

    public interface SignalListener {
        void onCellInfo(CellInfo info);

        void onCellInfoUpdate();
    }

}
