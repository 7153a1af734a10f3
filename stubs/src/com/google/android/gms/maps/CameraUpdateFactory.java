/*
 * Stand-in for the Google Maps CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom);
	}

	/**
	 * This stub ignores padding, unlike Google Maps, which leaves that many pixels between the box
	 * and each edge of the map view.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return CameraUpdate.fitting(bounds);
	}
}
