/*
 * Wall-clock milliseconds since the epoch, which TraceCollection uses to decide today's date.
 */
package com.alnora.ymyttx.trace;

public class DateUtil {
	public static long getMillis(){
		return System.currentTimeMillis();
	}
}
