/*
 * Holds a latitude and longitude as doubles, set at construction and publicly mutable.
 */
package com.bradalor.inspiration.model.event;

public class NearbyEvent {

	public double latitude;
	public double longitude;

	public NearbyEvent(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

}
