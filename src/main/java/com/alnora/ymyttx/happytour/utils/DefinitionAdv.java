package com.alnora.ymyttx.happytour.utils;

import android.content.res.Resources;

import com.alnora.ymyttx.MyApp;

import java.io.File;

public class DefinitionAdv {
	// The direction word for the speech that follows.
	private static String speakHead = "";

	/**
	 * The app's foot folder, created when missing, as a path ending in a separator.
	 */
	public static String getFootfolder(){
		File dirFolder = new File(MyApp.getInstance().getExternalFilesDir(null), "foot");
		dirFolder.mkdirs();
		return dirFolder.getPath()+File.separator;
	}

	public static String getStringLang(String name){
		int id = getIdentifier(name, "string");
		return id==0 ? null : MyApp.getInstance().getResources().getString(id);
	}

	public static String[] getStringArrayLang(String name){
		int id = getIdentifier(name, "array");
		return id==0 ? null : MyApp.getInstance().getResources().getStringArray(id);
	}

	private static int getIdentifier(String name, String type){
		Resources res = MyApp.getInstance().getResources();
		return res.getIdentifier(name, type, MyApp.getInstance().getPackageName());
	}

	public static void setSpeakHead(String head){
		speakHead = head;
	}
}
