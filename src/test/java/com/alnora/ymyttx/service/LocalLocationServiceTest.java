/*
 * Robolectric tests that drive location updates through LocalLocationService and check what
 * TracePointFilter leaves behind: the stored position in GlobalParam, observer notifications,
 * points in today's trace, lines in tracelog.txt, broadcasts, and the wording of direction and
 * distance notes. Later tests read state left by earlier ones; for example, e_ compares against
 * the last trace point that c_ and d_ left.
 */
package com.alnora.ymyttx.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.alnora.ymyttx.MyApp;
import com.alnora.ymyttx.data.SceneObject;
import com.alnora.ymyttx.data.SpotObject;
import com.alnora.ymyttx.happytour.utils.DefinitionAdv;
import com.alnora.ymyttx.happytour.utils.OtherUtil;
import com.alnora.ymyttx.trace.TraceCollection;
import com.alnora.ymyttx.trace.TraceLine;
import com.alnora.ymyttx.trace.TracePointFilter;
import com.alnora.ymyttx.trace.TracePoint;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Observable;
import java.util.Observer;

/**
 * Starts the app as Android would and feeds fixes through LocationManager. TracePointFilter, the
 * trace and the cached accuracy limit are statics that live through the run, so the tests run in
 * name order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocalLocationServiceTest {
	/**
	 * d_, e_ and f_ start whole degrees north of this base, so their readings lie far from those
	 * of the other tests.
	 */
	private static final double LAT = 30.0;
	private static final double LNG = 120.0;
	// 5 m north
	private static final double STEP = 5.0/110852.0;
	// 302 m east
	private static final double EAST = 0.00313;

	private MyApp app;
	/**
	 * Shadow of the system LocationManager; the service registers on it, and simulated locations
	 * are delivered through it.
	 */
	private ShadowLocationManager locationManager;

	@Before
	public void startApp(){
		// Robolectric has already run MyApp.onCreate, which only recorded a start request for the
		// service rather than creating it.
		app = (MyApp) RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(LocalLocationService.class.getName(), intent.getComponent().getClassName());
		// Creating the service runs its onCreate, which registers it for GPS and network updates;
		// without this no reading would reach TracePointFilter.
		Robolectric.buildService(LocalLocationService.class, intent).create();
		locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * Delivers one reading from provider to the listeners registered for it and runs the main
	 * looper, so everything it triggers has happened before the caller asserts.
	 */
	private void fix(String provider, double dLan, double dLong, int iAccuracy){
		Location location = new Location(provider);
		location.setLatitude(dLan);
		location.setLongitude(dLong);
		location.setAccuracy(iAccuracy);
		// A second apart, as the service asks for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Stamped after the clock has advanced, so each reading carries a later elapsed time than
		// the one before.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		locationManager.simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Newest line of today's trace; the singleton keeps it across tests as long as the date stays
	 * the same.
	 */
	private TraceLine line(){
		return TraceCollection.getInstance().getTraceInfoForDay().getLastTraceLineOrCreate();
	}

	/**
	 * Only a path: the file exists only once a line has been appended, and e_ expects it to be
	 * absent.
	 */
	private File traceLog(){
		return new File(DefinitionAdv.getFootfolder()+"tracelog.txt");
	}

	@Test
	public void a_notesAreEmptyBeforeAnyFix(){
		// Runs first, before any reading has reached the shared statics, and expects every note to
		// be an empty string rather than null.
		SpotObject spot = new SpotObject("Museum", LAT, LNG);
		assertEquals("", TracePointFilter.getDirection(spot, true));
		assertEquals("", TracePointFilter.getInfoEnterScene(spot));
		assertEquals("", TracePointFilter.getInfoEnterSpot(spot));
		assertEquals("", TracePointFilter.getInfoEnterCity(spot, 500f));
		assertEquals("", TracePointFilter.getInfoInCity(spot, 1500f));
		assertEquals("", TracePointFilter.getDirectionFuture(LAT, LNG));
	}

	@Test
	public void b_accuracyFolderFiltersWorseFix(){
		// mkdir must return true, so the folder is new; its name sets an accuracy limit of 20. It
		// has to exist before any reading arrives, because the limit stays cached for the rest of
		// the run.
		assertTrue(new File(DefinitionAdv.getFootfolder()+"ac_20").mkdir());
		fix(LocationManager.GPS_PROVIDER, LAT, LNG, 30);
		// Accuracy 30 exceeds the limit: the position is still stored, but the accepted count
		// stays 0.
		assertEquals(LAT, GlobalParam.getInstance().getLastLat(), 0);
		assertEquals(0, TracePointFilter.locationSuccessNum);

		// Accuracy equal to the limit passes, so 20 counts as accepted.
		fix(LocationManager.GPS_PROVIDER, LAT, LNG, 20);
		assertEquals(1, TracePointFilter.locationSuccessNum);
	}

	@Test
	public void c_gpsFixesBuildTodaysTrace() throws Exception {
		// Reset so that this walk starts from zero whatever b_ left.
		TracePointFilter.locationSuccessNum = 0;
		final int[] told = {0};
		// Counts GlobalParam notifications; it is removed after the walk because GlobalParam
		// outlives this test.
		Observer observer = new Observer(){
			public void update(Observable o, Object arg){
				told[0]++;
			}
		};
		GlobalParam.getInstance().addObserver(observer);
		// Nine GPS readings 5 m apart heading north, each with accuracy 8, inside the limit of 20.
		for (int i=0;i<9;i++)
			fix(LocationManager.GPS_PROVIDER, LAT+i*STEP, LNG, 8);
		GlobalParam.getInstance().deleteObserver(observer);

		assertEquals(9, told[0]);
		assertEquals(LAT+8*STEP, GlobalParam.getInstance().getLastLat(), 0);
		assertEquals(LNG, GlobalParam.getInstance().getLastLng(), 0);
		// The third fix is written directly; the ninth writes the average of fixes four to eight.
		assertEquals(LAT+2*STEP, line().getLastPointPlusOne().getLatitude(), 0);
		// The average is (3+4+5+6+7)/5 = 5 steps past LAT; it is computed in floating point, hence
		// the 1e-9 tolerance, while the directly written point above matches exactly.
		assertEquals(LAT+5*STEP, line().getLastPoint().getLatitude(), 1e-9);
		assertEquals(7, Files.readAllLines(traceLog().toPath()).size());
	}

	@Test
	public void d_filteredFixMovesPositionOnlyOutsideScene(){
		// A jump of one degree of latitude, roughly 111 km in a second; with no scene set it still
		// moves the stored position and nothing is broadcast.
		fix(LocationManager.NETWORK_PROVIDER, LAT+1, LNG, 8);
		assertEquals(LAT+1, GlobalParam.getInstance().getLastLat(), 0);
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		// Park is centred on the stored position with a 500 m radius, so that position lies 0 m
		// from its centre, inside the radius.
		LocalLocationService.setSceneObject(new SceneObject("Park", LAT+1, LNG, 500));
		try{
			fix(LocationManager.NETWORK_PROVIDER, LAT+2, LNG, 8);
		}
		finally{
			// Cleared in finally because the scene is static and would change how later readings
			// are handled.
			LocalLocationService.setSceneObject(null);
		}
		// Inside the scene the far reading leaves the stored position unchanged, and a broadcast
		// whose action is the app's package name goes out.
		assertEquals(LAT+1, GlobalParam.getInstance().getLastLat(), 0);
		assertEquals("com.alnora.ymyttx", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void e_scenicAreaSettingKeepsFixesOutOfTraceWithoutScene(){
		TracePoint before = line().getLastPoint();
		// With this on and no scene set, the readings move the position but add no trace point and
		// write no log line.
		GlobalParam.getInstance().setScenicAreaRecordFoots(true);
		try{
			for (int i=0;i<9;i++)
				fix(LocationManager.GPS_PROVIDER, LAT+3+i*STEP, LNG, 8);
		}
		finally{
			// Reset in finally because GlobalParam is a singleton shared by the later tests.
			GlobalParam.getInstance().setScenicAreaRecordFoots(false);
		}
		assertEquals(LAT+3+8*STEP, GlobalParam.getInstance().getLastLat(), 0);
		// Still the same object as before the walk, so nothing was appended to today's line.
		assertSame(before, line().getLastPoint());
		assertFalse(traceLog().exists());
	}

	@Test
	public void f_fixAtAccuracyZeroIsWrittenDirectlyOnceFarEnough(){
		// Starting the count at 2 matches the state in c_ just before its third reading, the one
		// written directly.
		TracePointFilter.locationSuccessNum = 2;
		for (int i=0;i<3;i++)
			fix(LocationManager.GPS_PROVIDER, LAT+4+i*STEP, LNG, 0);
		// The second fix is measured from the trace's older point; the third is only 10 m from
		// the first, under the doubled 20 m.
		assertEquals(LAT+4, line().getLastPointPlusOne().getLatitude(), 0);
		assertEquals(LAT+4+STEP, line().getLastPoint().getLatitude(), 0);
		// Accuracy is stored as given, 0 included.
		assertEquals(0, line().getLastPoint().getAccuracy());
	}

	@Test
	public void g_walkingNorthGivesDirectionAndDistanceNotes(){
		// Four readings 5 m apart northward give the heading that the notes below are measured
		// against.
		for (int i=0;i<4;i++)
			fix(LocationManager.GPS_PROVIDER, LAT+i*STEP, LNG, 8);
		// Stored position after the walk; the targets are placed relative to it.
		double dLan = LAT+3*STEP;
		SpotObject east = new SpotObject("Museum", dLan, LNG+EAST);
		// A target due east while heading north is on the right; this note shows 302 m as 300m,
		// keeping only the leading digit, as the later 2km and 2000km cases also show.
		assertEquals("Museum: right, 300m away", TracePointFilter.getDirection(east, true));
		assertEquals("Museum is 300m away", TracePointFilter.getDirection(east, false));
		assertEquals("Museum: left, 300m away", TracePointFilter.getDirection(new SpotObject("Museum", dLan, LNG-EAST), true));
		// The arrival note gives the whole metres, 302m.
		assertEquals("You are reaching Museum, 302m away", TracePointFilter.getInfoEnterSpot(east));
		// The city notes format the radius passed in, not the distance: 500f gives 500m and 1500f
		// gives 1.5km through OtherUtil.getDistanceNote.
		assertEquals("You are entering Museum, within 500m", TracePointFilter.getInfoEnterCity(east, 500f));
		assertEquals("You are in Museum, within 1.5km", TracePointFilter.getInfoInCity(east, 1500f));

		// 0.0226 degrees north is about 0.0226 × 110852 ≈ 2505 m, which the entering note shows as
		// 2.5km and the direction note as 2km.
		SceneObject scene = new SceneObject("Park", dLan+0.0226, LNG, 1000);
		assertEquals("The centre of Park: ahead, 2km away", TracePointFilter.getDirection(scene, true));
		assertEquals("The centre of Park is 2km away", TracePointFilter.getDirection(scene, false));
		assertEquals("You are entering Park, 2.5km from its centre", TracePointFilter.getInfoEnterScene(scene));
		// 23 degrees north is roughly 2550 km, which the direction note cuts to 2000km.
		assertEquals("Far is 2000km away", TracePointFilter.getDirection(new SpotObject("Far", dLan+23, LNG), false));
	}

	@Test
	public void h_directionSectorsAndDistanceRounding(){
		// Pins the stored position so that the target one degree north lies at bearing 0 from it.
		GlobalParam.getInstance().setLastLat(LAT);
		GlobalParam.getInstance().setLastLng(LNG);
		// Eight direction words from resources, indexed by sector.
		String[] words = DefinitionAdv.getStringArrayLang("strDirection");
		// Bearing to the target (due north) less the heading, at each sector's edges.
		int[] iAngleOut = {0, 14, 15, 74, 75, 105, 165, 195, 255, 285, 344, 345};
		// Sector 0 spans 345 to 14 degrees, 2 spans 75 to 104, 4 spans 165 to 194 and 6 spans 255
		// to 284, each 30 wide; 1, 3, 5 and 7 fill the 60-degree gaps, and 90, due right, falls in
		// sector 2.
		int[] sector = {0, 0, 1, 1, 2, 3, 4, 5, 6, 7, 7, 0};
		// A heading of (360 - angle) % 360 makes bearing 0 minus heading equal the angle; for
		// example, angle 75 gives heading 285.
		for (int i=0;i<iAngleOut.length;i++)
			assertEquals("angle "+iAngleOut[i], words[sector[i]],
					TracePointFilter.getDirectionText(LAT+1, LNG, (360-iAngleOut[i])%360));

		// The cast truncates, so 999.9 shows as 999m rather than 1000m, and 1000 already switches
		// to kilometres as 1.0km.
		assertEquals("999m", OtherUtil.getDistanceNote(999.9f));
		assertEquals("1.0km", OtherUtil.getDistanceNote(1000f));
		assertEquals("1.2km", OtherUtil.getDistanceNote(1234f));
	}
}
