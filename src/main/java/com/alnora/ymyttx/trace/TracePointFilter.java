/*
 * Turns raw location fixes into recorded trace points and builds spoken distance and direction
 * text from the latest position. locationPoint is the entry point. It checks each fix against an
 * accuracy limit and the scene-area rule, stores accepted positions in GlobalParam, and from the
 * third accepted fix on compares it with the last point of the current trace line. It commits a
 * point either directly or from the average of a sliding candidate window. Accepted GPS fixes also
 * fill a separate direction buffer, which getWalkingDirection and getDirectionFuture read to find
 * the walker's heading. The buffers, counters and thresholds are static, so every caller shares
 * them; speedArray belongs to the singleton.
 */
package com.alnora.ymyttx.trace;

import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.alnora.ymyttx.MyApp;
import com.alnora.ymyttx.data.ITourData;
import com.alnora.ymyttx.data.SceneObject;
import com.alnora.ymyttx.happytour.utils.DefinitionAdv;
import com.alnora.ymyttx.happytour.utils.OtherUtil;
import com.alnora.ymyttx.service.GenLocation;
import com.alnora.ymyttx.service.GeoCoordinate;
import com.alnora.ymyttx.service.GlobalParam;
import com.alnora.ymyttx.service.LocalLocationService;

import java.io.File;
import java.util.ArrayList;

/**
 * Single shared filter; obtain it through getInstance so that speedArray is not split across
 * instances.
 */
public class TracePointFilter {
	private static TracePointFilter instance;

	/**
	 * Floor for each speed sample, the speed returned when no samples exist, and the speed stored
	 * with the first point of a line.
	 */
	public static final double defCompVal = 0.01212;
	/**
	 * Distance to the last recorded point at or below which a fix counts as stationary: it adds no
	 * speed sample and no new point.
	 */
	private static int minDist = 2;
	/**
	 * Distance a fix must move from the reference point before it is committed;
	 * locationPoint_parameter_reset clamps it to 10..100.
	 */
	private static int minDistFinal = 10;
	/**
	 * Count of accepted fixes; the first two only update the position, and it resets to 0 after a
	 * long recording gap.
	 */
	public static int locationSuccessNum=0;
	/**
	 * Accuracy at or below which a fix is committed directly; with 0, any fix reporting positive
	 * accuracy takes the averaging path.
	 */
	public static double gpsAcValueGood = 0;
	/**
	 * Fixes with accuracy above this value give no speed sample and are never committed; the reset
	 * method keeps it between 30 and 80.
	 */
	public static double gpsAcValueBad = 60;

	public static TracePointFilter getInstance()
	{
		synchronized(TracePointFilter.class)
		{
			if(instance == null)
			{
				instance = new TracePointFilter();
			}

			return instance;
		}
	}


	//formula walking speed
	private ArrayList<Double> speedArray=new ArrayList<Double>();
	private int iMaxSpeedCounter=6;

	private static int maxAccuracy = -1;

	/**
	 * Reads the accuracy limit once from a subdirectory of the foot folder named "ac_<n>", e.g.
	 * "ac_35" gives 35. The first such directory ends the scan, whether or not its suffix parses.
	 * A missing directory, a bad suffix or a value below 1 gives 60. After the first call
	 * maxAccuracy is at least 1, so the folder is never scanned again.
	 */
	public static int getMaxAccuracy(){
		int iRet = 60;
		if (maxAccuracy>0){
			iRet = maxAccuracy;
		}
		else {
			String foldername = DefinitionAdv.getFootfolder();
			File dirFolder = new File(foldername);
			String tmpValue;
			File[] file = dirFolder.listFiles();
			if (file!=null) {
				for (int i = 0; i < file.length; i++) {
					if (file[i].isDirectory()) {
						if (file[i].getName().startsWith("ac_")) {
							tmpValue = file[i].getName().substring(3);

							try{
								maxAccuracy = Integer.parseInt(tmpValue);
								break;
							}
							catch(Exception ex){
								break;
							}
						}
					}
				}
			}

			if (maxAccuracy<1){
				maxAccuracy = 60;
			}
			iRet = maxAccuracy;
		}
		return iRet;
	}

	/**
	 * Handles one fix. A rejected fix may still update GlobalParam. An accepted fix always updates
	 * it, and after warm-up it may append a point to the day's last trace line through
	 * TraceCollection.
	 */
	public void locationPoint(
			final double dLan,
			final double dLong,
			final int iAccuracy,
	        boolean isGPS
			){
		boolean isFilton = false;
		int iMaxAccuracy = getMaxAccuracy();
		MyApp.appendLogContext("locationPoint isGPS ="+isGPS+ " ac="+iAccuracy+" iMaxAccuracy="+iMaxAccuracy);

		long tmpTimer = DateUtil.getMillis();
		TracePoint tpTmp1 = new TracePoint(tmpTimer,dLan,dLong,iAccuracy, 0);

		// Only GPS fixes within the accuracy limit feed the direction buffer; everything else is
		// marked rejected.
		if ((iAccuracy<=iMaxAccuracy) && isGPS){
			addDirectionCandidate(tpTmp1);
		}
		else {
			isFilton = true;
		}

		// With scenic-area recording enabled, a fix outside the scene area is rejected even if it
		// is accurate.
		if (GlobalParam.getInstance().isScenicAreaRecordFoots()){
			if (!LocalLocationService.getSceneArea())
				isFilton = true;
		}

		GlobalParam mGlobalParam = GlobalParam.getInstance();

		if(isFilton) {
			// Outside the scene area a rejected fix still moves the stored position and fires
			// changeEvent. Inside the area only the accuracy is stored and a broadcast whose
			// action is the package name is sent.
			if (!LocalLocationService.getSceneArea()) {
				MyApp.appendLogContext("不在景区范围W内...");
				mGlobalParam.setLastLat(dLan);
				mGlobalParam.setLastLng(dLong);
				mGlobalParam.setLastAccuracy(iAccuracy);
				mGlobalParam.setLastTimer(tmpTimer);
				if(isGPS)
					mGlobalParam.setLastGpsTimer(tmpTimer);

				mGlobalParam.changeEvent();
			}
			else{
				MyApp.appendLogContext("不在景区范围W内,发送定位成功广播...");
				mGlobalParam.setLastAccuracy(iAccuracy);
				//send broadcast
				Intent mIntent = new Intent(MyApp.getInstance().getPackageName());
				MyApp.getInstance().sendBroadcast(mIntent);
			}
			return;
		}

		GenLocation.isFirstLocation = true;
		mGlobalParam.setLastLat(dLan);
		mGlobalParam.setLastLng(dLong);
		mGlobalParam.setLastAccuracy(iAccuracy);
		mGlobalParam.setLastTimer(tmpTimer);

		if(isGPS)
		mGlobalParam.setLastGpsTimer(tmpTimer);

		mGlobalParam.changeEvent();

		// The counter is static and shared; recording starts with the third accepted fix, e.g.
		// fixes 1 and 2 only update GlobalParam.
		locationSuccessNum=locationSuccessNum+1;
		if (locationSuccessNum<3)
			return;


		TraceInfoDay mTraceInfoForDay= TraceCollection.getInstance().getTraceInfoForDay();
		TraceLine mTraceLine = mTraceInfoForDay.getLastTraceLineOrCreate();
		TracePoint mTracePoint = mTraceLine.getLastPoint();

		// A gap of more than 10 minutes (600,000 ms) since the last recorded point, once more than
		// 8 fixes have been accepted, clears the speed and candidate buffers and resets the
		// counter. This fix is then not recorded, and the next two fixes are warm-up again; the
		// direction buffer is kept.
		if (mTracePoint!=null&&(tmpTimer-mTracePoint.getTimeStamp()>10*60*1000)&&locationSuccessNum>8){
			speedArray.clear();
			tpTrackArray.clear();
			locationSuccessNum=0;
		}
		else {
			// The raw accepted fix, with speed 0, goes to tracelog.txt before any distance
			// filtering.
			savePointData(tpTmp1);
			if (mTracePoint == null) {
				// An empty trace line takes the fix as its first point with no further checks.
				TraceCollection.addTracePoint(tmpTimer, dLan, dLong, iAccuracy, defCompVal);
			} else {
				if (mTracePoint != null) {

					//formula walking speed
					double mSpeed = calcSpeed(mTracePoint.getTimeStamp(), mTracePoint.getLatitude(), mTracePoint.getLongitude(),
							tmpTimer, dLan, dLong);

					double distTmp = LocalLocationService.compDist(mTracePoint.getLatitude(), mTracePoint.getLongitude(), dLan, dLong);

					compSpeedValue();

					// Only movement beyond minDist counts as walking; a fix within minDist of the
					// last point is treated as stationary and skips the commit step.
					if (distTmp > minDist) {
						if (iAccuracy <= gpsAcValueBad)
							addSpeed(mSpeed);
					}
					else
						isFilton = true;
					if (!isFilton && iAccuracy <= gpsAcValueBad) {
						TracePoint tpTmp = new TracePoint(tmpTimer, dLan, dLong, iAccuracy, mSpeed);
						//two situations
						TracePoint tpCom = mTraceLine.getLastPointPlusOne();
						TracePoint tpFinal = mTracePoint;
						int iMinValue = minDistFinal;
						if (tpCom != null) {
							tpFinal = tpCom;
							iMinValue = minDistFinal * 2;
						}

						if (iAccuracy > gpsAcValueGood) {
							//compute the average value of the candidate points
							TracePoint tpOut = compAverageTPValue();
							if (tpOut != null) {
								distTmp = LocalLocationService.compDist(tpFinal.getLatitude(), tpFinal.getLongitude(), tpOut.getLatitude(), tpOut.getLongitude());
								if (distTmp > iMinValue) {
									TraceCollection.addTracePoint(tpOut.getTimeStamp(), tpOut.getLatitude(), tpOut.getLongitude(),
											tpOut.getAccuracy(), tpOut.getSpeed());
								}
							}
							addTracePointCandidate(tpTmp);
						} else {
							// A fix of good accuracy is compared itself against the reference. If
							// committed, the window restarts with this fix alone, because
							// addTracePointCandidate runs after the clear.
							distTmp = LocalLocationService.compDist(tpFinal.getLatitude(), tpFinal.getLongitude(), dLan, dLong);
							if (distTmp > iMinValue) {
								TraceCollection.addTracePoint(tmpTimer, dLan, dLong, iAccuracy, mSpeed);
								tpTrackArray.clear();
							}
							addTracePointCandidate(tpTmp);
						}
					}

				}
			}

		}

	}

	/**
	 * A null coordinate is ignored.
	 */
	public void locationPoints(GeoCoordinate coord){
		if (coord!=null)
			locationPoint(coord.getLatitude(), coord.getLongitude(), coord.getAccuracy(),coord.isGps());
	}

	/**
	 * Cap of the candidate window; half of it (5) is the minimum size for averaging.
	 */
	private static int iMaxTPCounter = 10;
	/**
	 * Cap of the direction buffer; the oldest sample is dropped beyond 20.
	 */
	private static int iMaxDirectionCounter = 20;

	//formula
	public static int iMaxBuffer=50;
	/**
	 * Lower and upper clamp bounds for minDistFinal.
	 */
	private static int iMinDistanceGap = 10;
	private static int iMaxDistanceGap = 100;

	/**
	 * Sliding window of candidate points, oldest first, that are averaged before committing a less
	 * accurate fix.
	 */
	private        static ArrayList<TracePoint> tpTrackArray = new ArrayList<TracePoint>();
	/**
	 * Recent accepted GPS fixes, oldest first, that the walking-direction methods search from the
	 * newest end.
	 */
	private static ArrayList<TracePoint> tpDirectionArray = new ArrayList<TracePoint>();

	private static int iMaxDirectTimeGap = 600*1000;

	/**
	 * A gap in milliseconds between candidate points above which the window restarts.
	 */
	private int iMaxTimeGap =       60*1000;

	//added for auto play
    public static int iMinDistace =5;

	/**
	 * Age limit in seconds for direction samples; any older sample met while scanning ends the
	 * search.
	 */
	public static int iTimeOut = 60;



	public static void resetTPArray(TracePoint tp){
		tpTrackArray.clear();
		tpTrackArray.add(tp);
	}

	/**
	 * Sets gpsAcValueBad to 1.5 times the accuracy, clamped to 30..80. For example, 40 gives 60,
	 * 10 gives 15 and then 30, and 60 gives 90 and then 80. It also sets minDistFinal to the
	 * truncated maximum distance clamped to 10..100, e.g. 45.7 gives 45, and restores the window
	 * cap to 10.
	 */
	public static void locationPoint_parameter_reset(
			final double dAccurary,
			final double dMaxDistance){
		double dTmp = dAccurary*1.5;
		if (dTmp<30){
			gpsAcValueBad = 30;
		}
		else{
			if (dTmp>80){
				gpsAcValueBad = 80;
			}
			else
				gpsAcValueBad = dTmp;
		}

		minDistFinal=(int)dMaxDistance;
		if ( dMaxDistance<iMinDistanceGap)
		{
			minDistFinal = iMinDistanceGap;
		}
		else
		if ( dMaxDistance>iMaxDistanceGap){
			minDistFinal = iMaxDistanceGap;

		}

		iMaxTPCounter = 10;
	}

	public double compSpeed(
			double dLan,
			double dLong,
			double dLan0,
			double dLong0,
			long   lTimeSpace){
		double dMinSpeed = 0.1;
		//new formula for compute speed
		double dTmp = LocalLocationService.compDist(dLan0,dLong0,dLan,dLong);
		// Long division truncates before the conversion to double, e.g. 2500 ms gives 2 s.
		double dTimer = lTimeSpace /1000;
		double dOut = dMinSpeed;
		// A distance below 0.1 returns the 0.1 floor instead of a speed.
		if (dTmp<dMinSpeed)
			dOut = dMinSpeed;
		else
			dOut = dTmp / dTimer;
		return dOut;
	}

	/**
	 * Keeps the newest 6 samples, each floored at defCompVal.
	 */
	public void addSpeed(double dSpeed){
		double dTmp=dSpeed;
		if (dSpeed<defCompVal)
			dTmp=defCompVal;
		if (speedArray.size()>=iMaxSpeedCounter)
			speedArray.remove(0);
		speedArray.add(dTmp);
	}

	/**
	 * Plain mean for up to 3 samples, and a trimmed mean for more, dropping one maximum and one
	 * minimum. For example, 1, 2, 3 and 10 give (16-10-1)/2 = 2.5. An empty list or a sum below
	 * defCompVal returns defCompVal.
	 */
	private double compSpeedValue(){
		double dOut = defCompVal;
		int iSize = speedArray.size();
		if (iSize>=1){
			double dSum = 0;
			double dMax = -1;
			double dMin = 9999;
			for (int ii=0;ii<iSize;ii++){
				double dSpeed = speedArray.get(ii);
				if (dMax<dSpeed)
					dMax=dSpeed;

				if (dMin>dSpeed)
					dMin=dSpeed;

				dSum+=dSpeed;

			}
			if (dSum<defCompVal) {
			}
			else
			{
				if (speedArray.size()>3) {
					dOut = (dSum - dMax -dMin)/(speedArray.size()-2);
				}
				else {
					dOut = dSum / speedArray.size();
				}
			}
		}
		return dOut;
	}

	public void addTracePointCandidate(TracePoint tp){
		 //tpTrackArray
		addTrackCandidate(tp);
	}

	/**
	 * A point more than iMaxTimeGap after the newest entry restarts the window with that point
	 * alone; otherwise the oldest entry is dropped at the cap. Points are expected in time order.
	 */
	public void addTrackCandidate(TracePoint tp){
		int iSize = tpTrackArray.size();

		if (iSize>0){
			TracePoint tpTmp = tpTrackArray.get(iSize-1);
			if (tp.getTimeStamp()-tpTmp.getTimeStamp()>iMaxTimeGap){
				tpTrackArray.clear();
				tpTrackArray.add(tp);
				return;
			}
		}

		if (tpTrackArray.size()>=iMaxTPCounter)
			tpTrackArray.remove(0);


		tpTrackArray.add(tp);
	}




	public void addDirectionCandidate(TracePoint tp){
		 //tpDirectionArray
		int iSize = tpDirectionArray.size();
		if (iSize>=iMaxDirectionCounter)
		{
			tpDirectionArray.remove(0);
		}

		tpDirectionArray.add(tp);

	}

	/**
	 * Returns an empty string until a location is ready. Otherwise it fills the scene template
	 * with the tour name and the Location.distanceBetween result in metres, truncated and
	 * formatted by getDistanceNote.
	 */
	public static String  getInfoEnterScene(ITourData td){
		String txt_reach = "";
		GlobalParam mGlobalParam = GlobalParam.getInstance();

		if (!mGlobalParam.locationReady())
			return txt_reach;

		MyApp.saveLog("getInfoEnterScene called ","radius.log");
		float[] results1=new float[1];
		Location.distanceBetween(mGlobalParam.getLastLat(),mGlobalParam.getLastLng(), td.getTourLat(),td.getTourLng(), results1);

		float fDistance = results1[0];
		int iDistace = (int)fDistance;

		String strTmp = OtherUtil.getDistanceNote(iDistace);

		txt_reach = String.format(DefinitionAdv.getStringLang("txt_reach_scene"),td.getTourName(),strTmp);
		MyApp.saveLog("txt_reach scene =  " + txt_reach,"radius.log");
		return txt_reach;
	}

	/**
	 * Same steps as getInfoEnterScene, but using the spot template.
	 */
	public static String  getInfoEnterSpot(ITourData td){
		String txt_reach = "";
		GlobalParam mGlobalParam = GlobalParam.getInstance();

		if (!mGlobalParam.locationReady())
			return txt_reach;

		MyApp.saveLog("getInfoEnterSpot called ","radius.log");
		float[] results1=new float[1];
		Location.distanceBetween(mGlobalParam.getLastLat(),mGlobalParam.getLastLng(), td.getTourLat(),td.getTourLng(), results1);

		float fDistance = results1[0];
		int iDistace = (int)fDistance;

		String strTmp = OtherUtil.getDistanceNote(iDistace);

		txt_reach = String.format(DefinitionAdv.getStringLang("txt_reach_spot"), td.getTourName(), strTmp);
		MyApp.saveLog("txt_reach spot =  " + txt_reach, "radius.log");
		return txt_reach;
	}

	/**
	 * Unlike the scene and spot texts, this reports the given radar range, not the measured
	 * distance to the tour.
	 */
	public static String  getInfoEnterCity(ITourData td,float fRadarRange){

		GlobalParam mGlobalParam = GlobalParam.getInstance();

		if (!mGlobalParam.locationReady())
			return "";

		MyApp.saveLog("getInfoEnterCity called ","radius.log");

		String strTmp = OtherUtil.getDistanceNote(fRadarRange);


		String tmpStr =String.format(DefinitionAdv.getStringLang("txt_reach_city"),td.getTourName(),strTmp);
		MyApp.saveLog("getInfoEnterCity td.getTourName() = " + td.getTourName(), "radius.log");
		return tmpStr;
	}

	/**
	 * Same steps as getInfoEnterCity, using the in-city template.
	 */
	public static String  getInfoInCity(ITourData td,float fRadarRange){

		GlobalParam mGlobalParam = GlobalParam.getInstance();

		if (!mGlobalParam.locationReady())
			return "";

		MyApp.saveLog("getInfoInCity called ","radius.log");

		String strTmp = OtherUtil.getDistanceNote(fRadarRange);

		String tmpStr =String.format(DefinitionAdv.getStringLang("txt_in_city"), td.getTourName(), strTmp);
		MyApp.saveLog("getInfoInCity td.getTourName() = " + td.getTourName(), "radius.log");
		return tmpStr;
	}


	/**
	 * Builds the distance text and adds a heading phrase only in autoplay; an empty phrase selects
	 * the distance-only template. Scene objects use the "center" variants.
	 */
	public static String getDirection(ITourData td , boolean bIsAutoPlay){
		String tmpStr ="";
		//current pos
		GlobalParam mGlobalParam = GlobalParam.getInstance();

		if (!mGlobalParam.locationReady())
			return tmpStr;
		if (td==null)
			return tmpStr;
		MyApp.appendLogContext("getDirection called and bIsAutoPlay " + bIsAutoPlay);
		float[] results1 = new float[1];
		Location.distanceBetween(mGlobalParam.getLastLat(), mGlobalParam.getLastLng(), td.getTourLat(), td.getTourLng(), results1);



		//use alg to get a direction text
		String tmpDirection = "";
		if (bIsAutoPlay)
			tmpDirection = getDirection(td.getTourLat(),td.getTourLng());


		float    fRadas = results1[0];
		String strTmp="";
		// Beyond 1,000,000 m the value is rounded down to whole thousands of km, e.g. 2,500,000 m
		// gives 2000 km. Above 1000 m it is truncated to km, e.g. 1,800 m gives 1 km.
		if (fRadas>1000000){
			fRadas = (int) (fRadas/(1000000))*1000;
			strTmp = (int) fRadas + DefinitionAdv.getStringLang("str_txt_kilometer");
		}
		else if (fRadas> 1000) {
			fRadas = fRadas / 1000;
			strTmp = (int) fRadas + DefinitionAdv.getStringLang("str_txt_kilometer");
		}
		else{
			//round to the nearest ten meters
			int fRadasNew = (int)((fRadas+5.0)/10.0)*10;
			strTmp = fRadasNew + DefinitionAdv.getStringLang("str_txt_meter");
		}

		if  (td instanceof SceneObject){
			if (tmpDirection.equals(""))
				strTmp = String.format(DefinitionAdv.getStringLang("str_txt_distance_center"),td.getTourName(),strTmp);
			else
				strTmp = String.format(DefinitionAdv.getStringLang("str_txt_direction_center"),td.getTourName(),tmpDirection,strTmp);
		}
		else {
			if (tmpDirection.equals(""))
				strTmp = String.format(DefinitionAdv.getStringLang("str_txt_distance"), td.getTourName(), strTmp);
			else {
				strTmp = String.format(DefinitionAdv.getStringLang("str_txt_direction"), td.getTourName(),tmpDirection, strTmp);
			}
			MyApp.appendLogContext("DefinitionAdv.getStringLang() =  " + DefinitionAdv.getStringLang("str_txt_distance"));
		}

		tmpStr = strTmp;

		return tmpStr;

    }

	/**
	 * Values below -1000, meaning stale samples or an empty buffer, give an empty string. Other
	 * values go to getDirectionText, which itself returns empty when no location is ready.
	 */
	public static String getDirection(double dLan , double dLong){
		String strSpeak = "";
		int	iAngle0 = getWalkingDirection();

		if (iAngle0<-1000)
			return  strSpeak;

		MyApp.appendLogContext("iAngle final = " + iAngle0);

		strSpeak =  getDirectionText(dLan,dLong,iAngle0);

		return strSpeak;
	}

	// Returns -1000 when no location is ready, -2000 when the direction samples are too old
	public static int getWalkingDirection(){
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		int iAngle0 = -30000;
		if (!mGlobalParam.locationReady())
			return -1000;

		// Scans from the newest sample back. The first sample for which directionAngle from it to
		// the current position returns more than -1000 gives the heading. An empty buffer returns
		// -30000, and when no sample qualifies the last angle tried is returned.
		int iSize = tpDirectionArray.size();

		MyApp.appendLogContext("getDirection dLan  dLong");

		double dCurrLan  = mGlobalParam.getLastLat();
		double dCurrLong = mGlobalParam.getLastLng();

		Log.v("test", "iSize = " + iSize);

		int j =0;
		long lTime = DateUtil.getMillis();


		for (int i=0;i<iSize;i++){
			j = iSize - i -1;

			Log.v("test", "j = " + j);


			TracePoint tpTmp = tpDirectionArray.get(j);


			MyApp.appendLogContext("jreal = "+j+"/"+iSize+" " + tpTmp.getLatitude() + " " + tpTmp.getLongitude() );

			if (lTime -  tpTmp.getTimeStamp()>iTimeOut*1000){
				MyApp.appendLogContext("iTimeOut.............. ");
				iAngle0 = -2000;
				return iAngle0;
			}

			iAngle0 = LocalLocationService.directionAngle(tpTmp.getLatitude(),tpTmp.getLongitude(),dCurrLan,dCurrLong,iMinDistace);

			MyApp.appendLogContext(" iSize = " + iSize + " iAngle0 = " + iAngle0);

			if (iAngle0>-1000)
				return  iAngle0;

		}


		return iAngle0;

	}

	/**
	 * Walking backwards from the newest sample, each older sample must be at least as far from the
	 * current position as the one before. Any nearer sample, or one older than iTimeOut, gives an
	 * empty string. The angle comes only from older samples, never from the newest, so fewer than
	 * two usable samples give an empty string.
	 */
	public static String getDirectionFuture(double dLan , double dLong){

		String tmpStr = "";

		//current pos
		GlobalParam mGlobalParam = GlobalParam.getInstance();

		if (!mGlobalParam.locationReady())
			return tmpStr;

		int iSize = tpDirectionArray.size();

		MyApp.appendLogContext("getDirection dLan  dLong");

		double dCurrLan  = mGlobalParam.getLastLat();
		double dCurrLong = mGlobalParam.getLastLng();

		Log.v("test","iSize = " + iSize);
		int iAngle0 = -30000;

		int j =0;
		long lTime = DateUtil.getMillis();

		double dLastDistance = -1;

		double dDistance;

		for (int i=0;i<iSize;i++){
			j = iSize - i -1;
			Log.v("test","j = " + j);
			TracePoint tpTmp = tpDirectionArray.get(j);
			MyApp.appendLogContext("jreal = "+j+"/"+iSize+" " + tpTmp.getLatitude() + " " + tpTmp.getLongitude() );

			if (lTime -  tpTmp.getTimeStamp()>iTimeOut*1000){
				MyApp.appendLogContext("iTimeOut.............. ");
				return tmpStr;
			}

			dDistance = LocalLocationService.getDistance(tpTmp.getLatitude(),tpTmp.getLongitude(),dCurrLan,dCurrLong);
			if (dLastDistance<0){
				dLastDistance = dDistance;
			}
			else{
				if (dDistance<dLastDistance)
					return tmpStr;
				dLastDistance = dDistance;
				iAngle0 = LocalLocationService.directionAngle(tpTmp.getLatitude(),tpTmp.getLongitude(),dCurrLan,dCurrLong,iMinDistace);
				MyApp.appendLogContext(" iSize = " + iSize + " iAngle0 = " + iAngle0);
				if (iAngle0>-1000)
					break;
			}
		}
		if (iAngle0<-1000)
			return  "";

		MyApp.appendLogContext("iAngle final = " + iAngle0);

		return getDirectionText(dLan,dLong,iAngle0);

	}

	public static String getDirectionText(double dLan , double dLong,int iAngleMan){
		String strOut = "";
		GlobalParam mGlobalParam = GlobalParam.getInstance();
			if (!mGlobalParam.locationReady())
			return strOut;

		//compute the direction of two point1, point2
		//current pos
		MyApp.appendLogContext("getDirectionText dLan  dLong");

		double dCurrLan  = mGlobalParam.getLastLat();
		double dCurrLong = mGlobalParam.getLastLng();

		if (iAngleMan<-1000)
			return strOut;
		MyApp.appendLogContext("iAngleMan final = " + iAngleMan);

		int iAngle = LocalLocationService.directionAngle(dCurrLan, dCurrLong, dLan, dLong,iMinDistace);
		// Relative bearing is the target bearing minus the heading, moved into the positive range
		// by adding 360. For example, heading 350 and target 10 give 20, which is strArray[1].
		int iAngleOut = iAngle - iAngleMan;

		MyApp.appendLogContext("iAngleOut = " + iAngleOut);

		if (iAngleOut<0)
			iAngleOut=iAngleOut+360;

		String[] strArray = DefinitionAdv.getStringArrayLang("strDirection");
		if (strArray!=null) {
			// Eight sectors: the sectors centred on 0, 90, 180 and 270 degrees are 30 wide, and
			// the four between them are 60 wide. For example, 90 falls in strArray[2].
			if (iAngleOut < 15 || iAngleOut >= 345) {
				strOut = strArray[0];
			} else if (iAngleOut < 75) {
				strOut = strArray[1];
			} else if (iAngleOut < 105) {
				strOut = strArray[2];
			} else if (iAngleOut < 165) {
				strOut = strArray[3];
			} else if (iAngleOut < 195) {
				strOut = strArray[4];
			} else if (iAngleOut < 255) {
				strOut = strArray[5];
			} else if (iAngleOut < 285) {
				strOut = strArray[6];
			} else if (iAngleOut < 345) {
				strOut = strArray[7];
			}
		}
		// The speak head is set even when the text is empty, for example when the language array
		// is missing.
		DefinitionAdv.setSpeakHead(strOut);

		MyApp.appendLogContext("strOut = " + strOut);
		return strOut;
	}

	private static int getAngle(TracePoint tpFrom,
								TracePoint tpDest,
								int iMinDistance){
		double lLan1 = tpFrom.getLatitude();
		double lLong1 = tpFrom.getLongitude();
		double dLanTo = tpDest.getLatitude();
		double dLongTo = tpDest.getLongitude();
		return LocalLocationService.directionAngle(lLan1,lLong1,dLanTo,dLongTo,iMinDistance);
	}

	/**
	 * Returns the centroid of the window, with the mean timestamp, accuracy 0 and speed 0, or null
	 * when fewer than iMaxTPCounter/2 points are held.
	 */
	private TracePoint compAverageTPValue(){
		TracePoint tpOut = null;
		int iAll = tpTrackArray.size();
		if (iAll>=(iMaxTPCounter/2)){
			double lTmpLan = 0.0;
			double lTmpLong = 0.0;
			Long lTmTimer = 0L;
			for (int i=0;i<iAll;i++){
				lTmpLan = lTmpLan + tpTrackArray.get(i).getLatitude();
				lTmpLong = lTmpLong+ tpTrackArray.get(i).getLongitude();
				lTmTimer = lTmTimer + tpTrackArray.get(i).getTimeStamp();
			}

			lTmTimer = lTmTimer/iAll;

			lTmpLan = lTmpLan/iAll;
			lTmpLong = lTmpLong/iAll;
			double fSpeedSave = 0;

			tpOut = new TracePoint(lTmTimer,lTmpLan,lTmpLong,0,fSpeedSave);
		}
		return tpOut;
	}

	/**
	 * Appends one CRLF-terminated CSV line to tracelog.txt in the foot folder: timestamp,
	 * latitude, longitude, filter flag as 1 or 0, accuracy and speed. A null point is ignored.
	 */
	public void savePointData(TracePoint tp){
		if (tp!=null){
			String tmpFileName =  DefinitionAdv.getFootfolder()+"tracelog.txt";
			String tmpStr;
			tmpStr = tp.getTimeStamp()+","+
					tp.getLatitude()  +","+
					tp.getLongitude() +","+
					(tp.IsFilterMode()?"1":"0")                  +","+
					tp.getAccuracy()  +","+
					tp.getSpeed()    +"\r\n";
			TraceLine.writeContextInfo(tmpFileName, tmpStr);
		}
	}

	public static double calcSpeed(long t1, double x1, double y1, long t2, double x2, double y2 ) {
		double distance = LocalLocationService.compDist(x1,y1,x2,y2);
		// The gap is truncated to whole seconds, so fixes less than a second apart give speed 0,
		// e.g. 900 ms. Math.abs makes the argument order of the timestamps irrelevant.
		double timeDiff = (t2-t1) / 1000;
		double speed = 0;
		if(timeDiff != 0) {
			speed = distance / Math.abs(timeDiff);
		}
		return speed;
	}

}
