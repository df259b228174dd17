package com.alnora.ymyttx.happytour.utils;

import java.util.Locale;

public class OtherUtil {
	/**
	 * Below 1000 m whole metres, else kilometres with one decimal; e.g. 1234 gives "1.2km".
	 */
	public static String getDistanceNote(float fDistance){
		if (fDistance<1000)
			return (int) fDistance+DefinitionAdv.getStringLang("str_txt_meter");
		return String.format(Locale.US, "%.1f", fDistance/1000)+DefinitionAdv.getStringLang("str_txt_kilometer");
	}
}
