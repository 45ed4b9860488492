/*
 * Stand-in for Google Maps' BitmapDescriptor (Play services is not served by any registry): the
 * drawable resource of a marker's icon.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
