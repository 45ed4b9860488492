/*
 * Stand-in for Google Maps' Projection (Play services is not served by any registry): a flat
 * projection around the camera target, 256 pixels for the whole world at zoom 0, y downwards.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {
	private final LatLng target;
	private final double pixelsPerDegree;

	Projection(LatLng target, float zoom) {
		this.target = target;
		this.pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
	}

	public Point toScreenLocation(LatLng position) {
		return new Point((int) Math.round((position.longitude - target.longitude) * pixelsPerDegree),
				(int) Math.round((target.latitude - position.latitude) * pixelsPerDegree));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(target.latitude - point.y / pixelsPerDegree, target.longitude + point.x / pixelsPerDegree);
	}
}
