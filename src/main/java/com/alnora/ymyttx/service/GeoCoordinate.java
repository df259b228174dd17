/*
 * Value handed from the location service to TracePointFilter: latitude and longitude, accuracy cut
 * to a whole number, and whether the GPS provider produced it.
 */
package com.alnora.ymyttx.service;

public class GeoCoordinate {
	private double latitude;
	private double longitude;
	private int accuracy;
	private boolean gps;

	public GeoCoordinate(double latitude, double longitude, int accuracy, boolean gps){
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.gps = gps;
	}

	public double getLatitude(){
		return latitude;
	}

	public double getLongitude(){
		return longitude;
	}

	public int getAccuracy(){
		return accuracy;
	}

	public boolean isGps(){
		return gps;
	}
}
