/*
 * Tests that alarm broadcasts apply an event's start actions to the ringer, stream volumes and
 * radios, keep the earlier states on the end event, and then restore or change them at the end.
 * Each test starts from the baseline set by deviceState and stores its events through Screens. It
 * then either lets ScheduleHelper set the alarms and fires the one due at a chosen time, or sends
 * the receiver's broadcast directly with an event id and a start/end flag. The assertions read
 * back the Robolectric device state and the stored records.
 */
package net.selrora.silence;

import static net.selrora.silence.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import net.selrora.silence.model.EndEvent;
import net.selrora.silence.model.Event;
import net.selrora.silence.model.StartEvent;
import net.selrora.silence.scheduling.OnAlarmReceiver;
import net.selrora.silence.scheduling.ScheduleHelper;

@RunWith(RobolectricTestRunner.class)
public class OnAlarmReceiverTest {

	private Application app;
	private AudioManager audio;
	private WifiManager wifi;

	/**
	 * Runs before each test. Ring volume 5, media volume 7 and wifi on are the baseline that the
	 * later assertions compare against, both as restored values and as the kept previous states.
	 */
	@Before
	public void deviceState() {
		app = RuntimeEnvironment.getApplication();
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		wifi.setWifiEnabled(true);
	}

	/**
	 * A one-off event, not stored yet: ringer vibrate, media volume 3 and wifi off at start.
	 */
	private static StartEvent meeting(long start, long end, int endAction) {
		// Media goes to volume 3 at the start. The end event gets endAction for media and wifi as
		// well as the ringer, so RETURN_TO_PREVIOUS brings back all three and NO_CHANGE leaves all
		// three.
		StartEvent event = newEvent("Meeting", start, end, Event.VOLUME_VIBRATE, endAction);
		event.setMediaAction(3);
		event.setWifiAction(Event.SERVICE_OFF);
		event.getEndEvent().setMediaAction(endAction);
		event.getEndEvent().setWifiAction(endAction);
		return event;
	}

	/**
	 * Fires the alarm the schedule set for this time, as the system would.
	 */
	private static void fire(long time) throws Exception {
		// Only alarms whose trigger time equals the given time exactly are sent, so the schedule
		// must set them at the event's own times. The idle call runs the receiver's posted work
		// before the caller asserts.
		for (ScheduledAlarm alarm : alarms()) {
			if (alarm.getTriggerAtMs() == time) {
				alarm.operation.send();
			}
		}
		idle();
	}

	@Test
	public void startAlarmAppliesStartActionsAndKeepsPreviousStates() throws Exception {
		// The start is one minute ahead so that its alarm still lies in the future when schedule()
		// runs.
		long start = System.currentTimeMillis() + 60000L;
		StartEvent event = store(meeting(start, start + 60000L, Event.RETURN_TO_PREVIOUS));
		new ScheduleHelper(app).schedule();
		fire(start);

		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(wifi.isWifiEnabled());
		// The start alarm wrote the pre-event states into the end event's temp fields: 5 matches
		// the ring volume and 7 the media volume from deviceState, and SERVICE_ON records that
		// wifi was enabled.
		EndEvent kept = stored(EndEvent.class, event.getEndEvent().getId());
		assertEquals(5, kept.getTempNoiseAction());
		assertEquals(7, kept.getTempMediaAction());
		assertEquals(Event.SERVICE_ON, kept.getTempWifiAction());
	}

	@Test
	public void endAlarmReturnsToPreviousStatesAndFinishedEventGoes() throws Exception {
		// The end is only 1.5 s ahead, so the start (60 s earlier) has already passed. The sleep
		// then waits until 10 ms past the end, so the end alarm is handled at a time after the
		// event's end, as it would be on a device.
		long end = System.currentTimeMillis() + 1500L;
		StartEvent event = store(meeting(end - 60000L, end, Event.RETURN_TO_PREVIOUS));
		new ScheduleHelper(app).schedule();
		// The start alarm is fired first so that the previous states are recorded; the end's
		// RETURN_TO_PREVIOUS restores from them.
		fire(end - 60000L);
		Thread.sleep(Math.max(0L, end + 10L - System.currentTimeMillis()));
		fire(end);

		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(wifi.isWifiEnabled());
		// A one-off event's record is gone once its end alarm has run.
		assertNull(stored(StartEvent.class, event.getId()));
	}

	/**
	 * Builds the broadcast the receiver reads (id, isStartEvent, isGCalEvent) without going
	 * through the schedule, then idles so it is handled before returning.
	 */
	private void send(int id, boolean isStartEvent) {
		app.sendBroadcast(new Intent(app, OnAlarmReceiver.class).putExtra("id", id)
				.putExtra("isStartEvent", isStartEvent).putExtra("isGCalEvent", false));
		idle();
	}

	@Test
	public void actionCodesMapToDeviceStatesAndBack() {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		// A second baseline for this test: notification 6, alarm 5, Bluetooth off and mobile data
		// off, so that every restore can be told apart from a change.
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 6, 0);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		bluetooth.disable();
		telephony.setDataEnabled(false);
		// NO_CHANGE as endAction keeps media at 3 and wifi off after the end broadcast, as the
		// last two assertions check.
		StartEvent event = meeting(System.currentTimeMillis() + 60000L, System.currentTimeMillis() + 120000L, Event.NO_CHANGE);
		event.setNoiseAction(Event.VOLUME_SILENT);
		event.setNotificationAction(0);
		event.setAlarmAction(2);
		event.setBluetoothAction(Event.SERVICE_ON);
		event.setAirplaneAction(Event.SERVICE_ON);
		event.setDataAction(Event.SERVICE_ON);
		EndEvent end = event.getEndEvent();
		// A plain number as the end's noise action gives a normal ringer with the ring volume at
		// that level, which is checked as 4 after the end broadcast.
		end.setNoiseAction(4);
		end.setNotificationAction(Event.RETURN_TO_PREVIOUS);
		end.setAlarmAction(Event.NO_CHANGE);
		end.setBluetoothAction(Event.RETURN_TO_PREVIOUS);
		end.setAirplaneAction(Event.SERVICE_OFF);
		end.setDataAction(Event.RETURN_TO_PREVIOUS);
		// The event is stored but not scheduled; both broadcasts below are sent by hand.
		store(event);

		// Notification action 0 and alarm action 2 become volumes 0 and 2, and airplane SERVICE_ON
		// sets AIRPLANE_MODE_ON to 1.
		send(event.getId(), true);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertTrue(bluetooth.isEnabled());
		assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
		assertTrue(telephony.isDataEnabled());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Notification and data return to 6 and off, Bluetooth returns to off, the alarm keeps 2
		// under NO_CHANGE, and airplane SERVICE_OFF sets the setting back to 0.
		send(end.getId(), false);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertFalse(bluetooth.isEnabled());
		assertEquals(0, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
		assertFalse(telephony.isDataEnabled());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void alarmOfDeletedEventDoesNothing() {
		StartEvent event = store(meeting(System.currentTimeMillis() + 60000L, System.currentTimeMillis() + 120000L,
				Event.RETURN_TO_PREVIOUS));
		// After unScheduleEvent, broadcasts carrying the event's start and end ids must leave the
		// baseline ringer, media volume and wifi untouched.
		new ScheduleHelper(app).unScheduleEvent(event);
		send(event.getId(), true);
		send(event.getEndEvent().getId(), false);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(wifi.isWifiEnabled());
	}
}
