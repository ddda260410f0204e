/*
 * Stand-in for the licence service, which is not to be had here. There is no licence server to ask,
 * so every check is refused: the listener always hears licenseCheckedAsInvalid.
 */
package com.samsung.zirconia;

import android.app.Activity;

public class Zirconia {
	/** The error that every check ends with: no licence server could confirm a licence. */
	public static final int ERROR_NO_LICENSE = 1;

	private LicenseCheckListener listener;
	private int error;

	public Zirconia(Activity activity) {
	}

	public void setLicenseCheckListener(LicenseCheckListener listener) {
		this.listener = listener;
	}

	public void checkLicense() {
		error = ERROR_NO_LICENSE;
		listener.licenseCheckedAsInvalid();
	}

	public int getError() {
		return error;
	}
}
