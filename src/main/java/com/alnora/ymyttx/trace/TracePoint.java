/*
 * Sample appended to a trace line, with time, position, accuracy and speed stored as given and no
 * setters. filterMode starts false and nothing here sets it, so IsFilterMode returns false for
 * every point built with this constructor.
 */
package com.alnora.ymyttx.trace;

public class TracePoint {
	private long timeStamp;
	private double latitude;
	private double longitude;
	private int accuracy;
	private double speed;
	private boolean filterMode = false;

	public TracePoint(long timeStamp, double latitude, double longitude, int accuracy, double speed){
		this.timeStamp = timeStamp;
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.speed = speed;
	}

	public long getTimeStamp(){
		return timeStamp;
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

	public double getSpeed(){
		return speed;
	}

	public boolean IsFilterMode(){
		return filterMode;
	}
}
