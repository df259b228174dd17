/*
 * Holds one day's lines in order and hands out the newest, creating a first empty line when none
 * exist.
 */
package com.alnora.ymyttx.trace;

import java.util.ArrayList;

/**
 * One day's trace lines.
 */
public class TraceInfoDay {
	private ArrayList<TraceLine> traceLines = new ArrayList<TraceLine>();

	public TraceLine getLastTraceLineOrCreate(){
		if (traceLines.isEmpty())
			traceLines.add(new TraceLine());
		return traceLines.get(traceLines.size()-1);
	}
}
