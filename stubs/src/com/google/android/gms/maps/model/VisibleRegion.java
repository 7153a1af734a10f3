/*
 * Stand-in for the Google Maps VisibleRegion: the box the camera shows.
 */
package com.google.android.gms.maps.model;

public class VisibleRegion {

	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
