/*
 * Stand-in for Google Maps' UiSettings (Play services is not served by any registry): the text
 * map has no gestures or buttons to switch.
 */
package com.google.android.gms.maps;

public class UiSettings {

	public void setAllGesturesEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
