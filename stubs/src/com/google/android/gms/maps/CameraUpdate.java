/*
 * Stand-in for the Google Maps CameraUpdate: a move of the camera, made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/**
	 * Centres on the box at the closest zoom whose visible region (see GoogleMap.getProjection)
	 * still holds it: the view is 360 / 2^zoom degrees wide and half that high. The padding is not
	 * used, since the stand-in map has no size in pixels.
	 */
	static CameraUpdate fitting(LatLngBounds bounds) {
		double width = bounds.northeast.longitude - bounds.southwest.longitude;
		double height = bounds.northeast.latitude - bounds.southwest.latitude;
		double span = Math.max(width, 2 * height);
		double fit = span <= 0 ? GoogleMap.MAX_ZOOM : Math.log(360 / span) / Math.log(2);
		float zoom = (float) fit;
		if (zoom > fit) {
			zoom = Math.nextDown(zoom);
		}
		LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		return new CameraUpdate(centre, zoom);
	}

	CameraPosition apply() {
		return new CameraPosition(target, Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom)));
	}
}
