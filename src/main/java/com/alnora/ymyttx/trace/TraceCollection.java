/*
 * Singleton that appends each new trace point to the newest line of the current day. The day is
 * the local date as yyyyMMdd in the default time zone, and the previous day's lines are no longer
 * held here once it changes.
 */
package com.alnora.ymyttx.trace;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's trace; a new day starts a new TraceInfoDay.
 */
public class TraceCollection {
	private static TraceCollection instance;

	private String day;
	private TraceInfoDay traceInfoDay;

	public static TraceCollection getInstance()
	{
		synchronized(TraceCollection.class)
		{
			if(instance == null)
			{
				instance = new TraceCollection();
			}

			return instance;
		}
	}

	public synchronized TraceInfoDay getTraceInfoForDay(){
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(DateUtil.getMillis()));
		// day starts null, so the first call creates a day; a call on a later date replaces the
		// held lines with an empty set.
		if (!today.equals(day)){
			day = today;
			traceInfoDay = new TraceInfoDay();
		}
		return traceInfoDay;
	}

	public static void addTracePoint(long timeStamp, double latitude, double longitude, int accuracy, double speed){
		getInstance().getTraceInfoForDay().getLastTraceLineOrCreate()
				.addTracePoint(new TracePoint(timeStamp, latitude, longitude, accuracy, speed));
	}
}
