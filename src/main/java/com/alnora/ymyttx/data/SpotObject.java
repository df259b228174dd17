/*
 * Name-and-position target with no setters, implementing ITourData; SceneObject adds a radius, and
 * the test passes spots to TracePointFilter's direction and arrival notes.
 */
package com.alnora.ymyttx.data;

/**
 * A tour spot: a name at one position.
 */
public class SpotObject implements ITourData {
	private String name;
	private double latitude;
	private double longitude;

	public SpotObject(String name, double latitude, double longitude){
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getTourLat(){
		return latitude;
	}

	public double getTourLng(){
		return longitude;
	}

	public String getTourName(){
		return name;
	}
}
