/*
 * Stand-in for Google Maps' PolylineOptions (Play services is not served by any registry).
 */
package com.google.android.gms.maps.model;

import java.util.LinkedList;
import java.util.List;

public class PolylineOptions {
	private final List<LatLng> points = new LinkedList<LatLng>();
	private int color = 0xff000000;

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}
}
