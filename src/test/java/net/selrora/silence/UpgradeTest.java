/*
 * Tests that launching the main screen turns rows of the old version's table into StartEvent
 * objects with attached EndEvents. oldRows writes old rows straight into the database file the
 * app's SQLHelper opens, launchMain runs the app, and all reads back the stored StartEvents. The
 * assertions check days, times, action codes, a skipped broken row, and that a second launch adds
 * nothing.
 */
package net.selrora.silence;

import static net.selrora.silence.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.selrora.datamanagementefficient.library.SQLHelper;
import net.selrora.silence.model.EndEvent;
import net.selrora.silence.model.Event;
import net.selrora.silence.model.StartEvent;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	/**
	 * Named the way DataManager names a class's table (full class name with '.' turned to '_'), so
	 * it is the table of a class net.selrora.silence.ads.model.Event.
	 */
	private static final String OLD_TABLE = "net_selrora_silence_ads_model_Event";

	/**
	 * Makes the old version's table; each row is id, endEventId, isNonRepeating, mon, fri, time,
	 * noise, airplane, wifi, bluetooth.
	 */
	private static void oldRows(long[][] rows) {
		SQLHelper helper = new SQLHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("CREATE TABLE " + OLD_TABLE + " (id INTEGER PRIMARY KEY, isActive INTEGER, endEventId INTEGER,"
				+ " isNonRepeating INTEGER, name TEXT, time INTEGER, noiseAction INTEGER, airplaneAction INTEGER,"
				+ " wifiAction INTEGER, bluetoothAction INTEGER, mon INTEGER, tue INTEGER, wed INTEGER,"
				+ " thu INTEGER, fri INTEGER, sat INTEGER, sun INTEGER)");
		for (long[] r : rows) {
			// Columns the array lacks get fixed values: isActive is 1, tue, wed, thu, sat and sun
			// are 0, and name is "Old " plus the id, e.g. "Old 1". The mon and fri values come
			// last, from r[3] and r[4].
			db.execSQL("INSERT INTO " + OLD_TABLE + " (id, isActive, endEventId, isNonRepeating, name, time,"
					+ " noiseAction, airplaneAction, wifiAction, bluetoothAction, mon, tue, wed, thu, fri, sat, sun)"
					+ " VALUES (?, 1, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, 0, ?, 0, 0)",
					new Object[] { r[0], r[1], r[2], "Old " + r[0], r[5], r[6], r[7], r[8], r[9], r[3], r[4] });
		}
		helper.close();
	}

	@Test
	public void oldWeeklyRowBecomesOneRepeatingEventOnce() {
		long start = System.currentTimeMillis() + 3600000L;
		// Row 0 names an end row that is missing: it is left out, and the rows after it still convert.
		oldRows(new long[][] { { 0, 9, 0, 1, 1, start, 4, 0, 2, 0 }, { 1, 2, 0, 1, 1, start, 4, 0, 2, 0 },
				{ 2, -10, 0, 0, 0, start + 1800000L, 6, 0, 1, 0 } });
		// Row 2 only serves as row 1's end (start + 30 minutes, noise 6, wifi 1); the single start
		// event expected shows it is not converted on its own.
		launchMain();

		List<StartEvent> events = all(StartEvent.class);
		assertEquals(1, events.size());
		StartEvent event = events.get(0);
		assertEquals("Old 1", event.getName());
		assertTrue(event.isActive() && event.isRepeating() && event.isMon() && event.isFri());
		assertTrue(!event.isTue() && !event.isWed() && !event.isThu() && !event.isSat() && !event.isSun());
		assertEquals(start, event.getTime());
		assertEquals(Event.FOREVER, event.getUntilDate());
		assertEquals(Event.VOLUME_VIBRATE, event.getNoiseAction());
		assertEquals(Event.SERVICE_OFF, event.getWifiAction());
		assertEquals(Event.NOT_INITIALIZED, event.getAirplaneAction());
		EndEvent end = event.getEndEvent();
		assertEquals(start + 1800000L, end.getTime());
		assertEquals(Event.RETURN_TO_PREVIOUS, end.getNoiseAction());
		assertEquals(Event.SERVICE_ON, end.getWifiAction());
		assertEquals(Event.NO_CHANGE, end.getBluetoothAction());

		// A second launch must find the old rows already handled, so the count stays at one.
		launchMain();
		assertEquals(1, all(StartEvent.class).size());
	}

	@Test
	public void oldActionCodesTranslateOnStartAndEndSides() {
		long time = System.currentTimeMillis() + 3600000L;
		long[][] rows = new long[14][];
		for (int code = 0; code <= 6; code++) {
			// Start rows get ids 1 to 7 and point at end rows 11 to 17, which carry the same noise
			// code a minute later; e.g. code 3 makes start row 4 with end row 14.
			rows[code] = new long[] { code + 1, code + 11, 1, 0, 0, time, code, 0, 0, 0 };
			rows[code + 7] = new long[] { code + 11, -10, 1, 0, 0, time + 60000L, code, 0, 0, 0 };
		}
		oldRows(rows);
		launchMain();

		int maxRing = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class)
				.getStreamMaxVolume(AudioManager.STREAM_RING);
		int[] startSide = { Event.NOT_INITIALIZED, Event.SERVICE_ON, Event.SERVICE_OFF, maxRing, Event.VOLUME_VIBRATE,
				Event.VOLUME_SILENT, Event.RETURN_TO_PREVIOUS };
		List<StartEvent> events = all(StartEvent.class);
		assertEquals(7, events.size());
		for (int code = 0; code <= 6; code++) {
			assertEquals("start side of code " + code, startSide[code], events.get(code).getNoiseAction());
			// Both sides map each code the same way except 0, which reads as NOT_INITIALIZED on
			// the start and NO_CHANGE on the end; code 3 becomes the ring stream's maximum volume.
			int endSide = code == 0 ? Event.NO_CHANGE : startSide[code];
			assertEquals("end side of code " + code, endSide, events.get(code).getEndEvent().getNoiseAction());
		}
	}
}
