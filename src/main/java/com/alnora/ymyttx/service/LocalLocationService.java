package com.alnora.ymyttx.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import com.alnora.ymyttx.data.SceneObject;
import com.alnora.ymyttx.trace.TracePointFilter;

/**
 * Takes GPS and network fixes and hands each one to TracePointFilter.
 */
public class LocalLocationService extends Service implements LocationListener {
	private static SceneObject sceneObject;

	private LocationManager locationManager;

	@Override
	public void onCreate(){
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
	}

	@Override
	public void onDestroy(){
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	@Override
	public void onLocationChanged(Location location){
		boolean isGPS = LocationManager.GPS_PROVIDER.equals(location.getProvider());
		TracePointFilter.getInstance().locationPoints(
				new GeoCoordinate(location.getLatitude(), location.getLongitude(), (int) location.getAccuracy(), isGPS));
	}

	public static void setSceneObject(SceneObject scene){
		sceneObject = scene;
	}

	/**
	 * True when a scene is set, a location is ready and the last position lies within the scene's
	 * radius of its centre.
	 */
	public static boolean getSceneArea(){
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		if (sceneObject==null || !mGlobalParam.locationReady())
			return false;
		return compDist(mGlobalParam.getLastLat(), mGlobalParam.getLastLng(),
				sceneObject.getTourLat(), sceneObject.getTourLng()) <= sceneObject.getRadius();
	}

	public static double compDist(double dLan1, double dLong1, double dLan2, double dLong2){
		float[] results = new float[1];
		Location.distanceBetween(dLan1, dLong1, dLan2, dLong2, results);
		return results[0];
	}

	public static double getDistance(double dLan1, double dLong1, double dLan2, double dLong2){
		return compDist(dLan1, dLong1, dLan2, dLong2);
	}

	/**
	 * Bearing from point 1 to point 2 in whole degrees 0..359, clockwise from north, or -3000 when
	 * the points are less than iMinDistance metres apart.
	 */
	public static int directionAngle(double dLan1, double dLong1, double dLan2, double dLong2, int iMinDistance){
		float[] results = new float[2];
		Location.distanceBetween(dLan1, dLong1, dLan2, dLong2, results);
		if (results[0]<iMinDistance)
			return -3000;
		return (Math.round(results[1])+360)%360;
	}
}
