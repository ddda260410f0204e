/*
 * Stand-in for the ad service's manager, which is not to be had here. Mosaic shows no ads; it only
 * clears the manager when it is destroyed, so clear() has nothing to release.
 */
package com.admogo;

public class AdMogoManager {
	public static void clear() {
	}
}
