/*
 * Stand-in for the Google Maps LatLngBounds: a box given by its south-west and north-east corners.
 */
package com.google.android.gms.maps.model;

public class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	/**
	 * Grows a box around the points included; build() needs at least one.
	 */
	public static class Builder {

		private double south = Double.NaN, west, north, east;

		public Builder include(LatLng point) {
			if (Double.isNaN(south)) {
				south = north = point.latitude;
				west = east = point.longitude;
			} else {
				south = Math.min(south, point.latitude);
				north = Math.max(north, point.latitude);
				west = Math.min(west, point.longitude);
				east = Math.max(east, point.longitude);
			}
			return this;
		}

		public LatLngBounds build() {
			if (Double.isNaN(south)) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}

	@Override
	public String toString() {
		return "LatLngBounds [southwest=" + southwest + ", northeast=" + northeast + "]";
	}
}
