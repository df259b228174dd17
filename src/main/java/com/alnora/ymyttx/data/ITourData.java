/*
 * Name and position of a tour target, read by distance and direction code.
 */
package com.alnora.ymyttx.data;

public interface ITourData {
	double getTourLat();

	double getTourLng();

	String getTourName();
}
