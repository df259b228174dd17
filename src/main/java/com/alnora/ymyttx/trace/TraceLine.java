package com.alnora.ymyttx.trace;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The ordered points of one line of a day's trace.
 */
public class TraceLine {
	private ArrayList<TracePoint> tpArray = new ArrayList<TracePoint>();

	public void addTracePoint(TracePoint tp){
		tpArray.add(tp);
	}

	public TracePoint getLastPoint(){
		return tpArray.isEmpty() ? null : tpArray.get(tpArray.size()-1);
	}

	// The point before the last one.
	public TracePoint getLastPointPlusOne(){
		return tpArray.size()<2 ? null : tpArray.get(tpArray.size()-2);
	}

	/**
	 * Appends text to fileName; its folder is the foot folder, which getFootfolder creates.
	 */
	public static void writeContextInfo(String fileName, String text){
		File file = new File(fileName);
		try{
			FileWriter writer = new FileWriter(file, true);
			writer.write(text);
			writer.close();
		}
		catch(IOException ex){
			Log.e("TraceLine", "writeContextInfo "+fileName, ex);
		}
	}
}
