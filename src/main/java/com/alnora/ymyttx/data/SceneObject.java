package com.alnora.ymyttx.data;

/**
 * A scenic area: a spot at its centre with an area radius in metres.
 */
public class SceneObject extends SpotObject {
	private double radius;

	public SceneObject(String name, double latitude, double longitude, double radius){
		super(name, latitude, longitude);
		this.radius = radius;
	}

	public double getRadius(){
		return radius;
	}
}
