/*
 * One public static flag that any code may read or set; false at start.
 */
package com.alnora.ymyttx.service;

public class GenLocation {
	public static boolean isFirstLocation = false;
}
