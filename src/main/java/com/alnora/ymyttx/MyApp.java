/*
 * Publishes itself through a static getter for code that has no Context, starts the location
 * service at launch, and logs to logcat or appends a line to a file in the foot folder.
 */
package com.alnora.ymyttx;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.alnora.ymyttx.happytour.utils.DefinitionAdv;
import com.alnora.ymyttx.service.LocalLocationService;
import com.alnora.ymyttx.trace.TraceLine;

public class MyApp extends Application {
	private static MyApp instance;

	public static MyApp getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		// getInstance returns null until this runs, and the foot-folder and resource helpers
		// depend on it.
		instance = this;
		startService(new Intent(this, LocalLocationService.class));
	}

	public static void appendLogContext(String text){
		Log.d("MyApp", text);
	}

	/**
	 * Appends text as one line to fileName in the foot folder.
	 */
	public static void saveLog(String text, String fileName){
		TraceLine.writeContextInfo(DefinitionAdv.getFootfolder()+fileName, text+"\r\n");
	}
}
