/*
 * Stand-in for the licence service's listener interface: Zirconia tells it the result of a check.
 */
package com.samsung.zirconia;

public interface LicenseCheckListener {
	void licenseCheckedAsValid();

	void licenseCheckedAsInvalid();
}
