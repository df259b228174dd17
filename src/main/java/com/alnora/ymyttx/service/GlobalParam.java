/*
 * Process-wide singleton holding the last stored position, its accuracy and times, plus a
 * recording setting. Setters only store values and notify no one; observers hear of a change only
 * through changeEvent, so callers set the fields first and then call it.
 */
package com.alnora.ymyttx.service;

import java.util.Observable;

/**
 * Holds the last known fix and tells its observers when the position changed.
 */
public class GlobalParam extends Observable {
	private static GlobalParam instance;

	private double lastLat;
	private double lastLng;
	private int lastAccuracy;
	private long lastTimer;
	private long lastGpsTimer;
	/**
	 * Off by default; the test shows that when it is on and no scene is set, readings still move
	 * the position but add nothing to the trace.
	 */
	private boolean scenicAreaRecordFoots = false;

	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public static GlobalParam getInstance()
	{
		synchronized(GlobalParam.class)
		{
			if(instance == null)
			{
				instance = new GlobalParam();
			}

			return instance;
		}
	}

	public void setLastLat(double lastLat){
		this.lastLat = lastLat;
	}

	public void setLastLng(double lastLng){
		this.lastLng = lastLng;
	}

	public void setLastAccuracy(int lastAccuracy){
		this.lastAccuracy = lastAccuracy;
	}

	public void setLastTimer(long lastTimer){
		this.lastTimer = lastTimer;
	}

	public void setLastGpsTimer(long lastGpsTimer){
		this.lastGpsTimer = lastGpsTimer;
	}

	public double getLastLat(){
		return lastLat;
	}

	public double getLastLng(){
		return lastLng;
	}

	// A fix has been set once it has a time.
	public boolean locationReady(){
		return lastTimer>0;
	}

	public boolean isScenicAreaRecordFoots(){
		return scenicAreaRecordFoots;
	}

	public void setScenicAreaRecordFoots(boolean scenicAreaRecordFoots){
		this.scenicAreaRecordFoots = scenicAreaRecordFoots;
	}

	public void changeEvent(){
		// Observable.notifyObservers does nothing unless the changed flag is set, and it clears
		// the flag after notifying, so each call notifies once.
		setChanged();
		notifyObservers();
	}
}
