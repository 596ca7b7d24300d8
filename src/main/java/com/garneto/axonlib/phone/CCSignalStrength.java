package com.garneto.axonlib.phone;

import android.os.Build;
import android.telephony.SignalStrength;

/**
 * Mobile signal level from 0 (none) to 4 (great).
 */
public class CCSignalStrength {
	private final SignalStrength mSignalStrength;

	public CCSignalStrength(SignalStrength signalStrength) {
		mSignalStrength = signalStrength;
	}

	/**
	 * From API 23 the system's own level. Before that, GSM from its ASU (0..31, 99 unknown) and
	 * CDMA from its dBm, with the system's thresholds.
	 */
	public int getLevel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return mSignalStrength.getLevel();
		}
		if (mSignalStrength.isGsm()) {
			int asu = mSignalStrength.getGsmSignalStrength();
			if (asu <= 2 || asu == 99) return 0;
			if (asu >= 12) return 4;
			if (asu >= 8) return 3;
			if (asu >= 5) return 2;
			return 1;
		}
		int dbm = mSignalStrength.getCdmaDbm();
		if (dbm >= -75) return 4;
		if (dbm >= -85) return 3;
		if (dbm >= -95) return 2;
		if (dbm >= -100) return 1;
		return 0;
	}
}
