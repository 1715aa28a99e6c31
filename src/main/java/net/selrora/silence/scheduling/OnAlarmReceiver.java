/*
 * Every alarm carries an event id and two kind flags in its extras, and they choose which stored
 * row is loaded through DataManager. A start alarm records the audio, wifi, bluetooth, airplane
 * and data states in the EndEvent's temp fields and stores them. Only after that does it apply the
 * start actions. An end alarm reads that same EndEvent row and applies its actions, using the temp
 * fields wherever it asks to return, and then calls ScheduleHelper.schedule(). The start alarm
 * therefore has to run before the end alarm for a return to have recorded values.
 */
package net.selrora.silence.scheduling;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import net.selrora.datamanagementefficient.library.DataManager;
import net.selrora.silence.model.EndEvent;
import net.selrora.silence.model.Event;
import net.selrora.silence.model.GCalStartEvent;
import net.selrora.silence.model.StartEvent;

/**
 * Target of every alarm ScheduleHelper sets. A start alarm keeps the device's current states in
 * the event's EndEvent and applies the start actions; an end alarm applies the end actions, where
 * RETURN_TO_PREVIOUS takes the kept state, and then schedules again so that finished events go.
 * An alarm whose event is gone does nothing.
 */
public class OnAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 when the extra is missing.
		int id = intent.getIntExtra("id", -1);
		DataManager dm = DataManager.getInstance(context);
		dm.open();
		// A missing isStartEvent extra is read as false, so the alarm is handled as an end alarm.
		if (intent.getBooleanExtra("isStartEvent", false)) {
			// The same id is looked up as a GCalStartEvent or a plain StartEvent, depending on the
			// isGCalEvent flag.
			StartEvent startEvent = intent.getBooleanExtra("isGCalEvent", false)
					? dm.get(GCalStartEvent.class, id) : dm.get(StartEvent.class, id);
			if (startEvent != null) {
				EndEvent endEvent = startEvent.getEndEvent();
				// States are recorded and stored before the start actions run. In the other order,
				// the recorded previous state would be the start actions' own result.
				keepCurrentStates(context, endEvent);
				dm.update(endEvent);
				applyActions(context, startEvent, endEvent);
			}
			// The start branch closes the manager after applying actions; the end branch closes it
			// before applying them and before rescheduling.
			dm.close();
		} else {
			EndEvent endEvent = dm.get(EndEvent.class, id);
			dm.close();
			if (endEvent != null) {
				// The EndEvent serves both as the actions and as the kept states, because its own
				// temp fields hold what the start alarm recorded.
				applyActions(context, endEvent, endEvent);
				new ScheduleHelper(context).schedule();
			}
		}
	}

	private void keepCurrentStates(Context context, EndEvent endEvent) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = am.getRingerMode();
		// Vibrate and silent modes are kept as the two markers; normal mode is kept as the ring
		// volume itself. For example, normal mode at ring volume 5 stores 5.
		endEvent.setTempNoiseAction(ringerMode == AudioManager.RINGER_MODE_VIBRATE ? Event.VOLUME_VIBRATE
				: ringerMode == AudioManager.RINGER_MODE_SILENT ? Event.VOLUME_SILENT
						: am.getStreamVolume(AudioManager.STREAM_RING));
		endEvent.setTempNotificationAction(am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		endEvent.setTempMediaAction(am.getStreamVolume(AudioManager.STREAM_MUSIC));
		endEvent.setTempAlarmAction(am.getStreamVolume(AudioManager.STREAM_ALARM));
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		endEvent.setTempWifiAction(serviceState(wifi.isWifiEnabled()));
		// The default adapter is null on a device without Bluetooth, and then the temp bluetooth
		// field keeps whatever it held before.
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		if (bluetooth != null) {
			endEvent.setTempBluetoothAction(serviceState(bluetooth.isEnabled()));
		}
		endEvent.setTempAirplaneAction(serviceState(isAirplaneModeOn(context.getContentResolver())));
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		endEvent.setTempDataAction(serviceState(telephony.isDataEnabled()));
	}

	/**
	 * Applies each action of the event; kept holds the states a RETURN_TO_PREVIOUS goes back to.
	 */
	private void applyActions(Context context, Event event, EndEvent kept) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The two markers are tested before ringer > 0, so only other positive values become a
		// ring volume; for example, 4 sets normal mode and ring volume 4. Zero and any other value
		// leave the ringer untouched.
		int ringer = actionOrKept(event.getNoiseAction(), kept.getTempNoiseAction());
		if (ringer == Event.VOLUME_VIBRATE) {
			am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		} else if (ringer == Event.VOLUME_SILENT) {
			am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else if (ringer > 0) {
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			am.setStreamVolume(AudioManager.STREAM_RING, ringer, 0);
		}
		setVolume(am, AudioManager.STREAM_NOTIFICATION,
				actionOrKept(event.getNotificationAction(), kept.getTempNotificationAction()));
		setVolume(am, AudioManager.STREAM_MUSIC, actionOrKept(event.getMediaAction(), kept.getTempMediaAction()));
		setVolume(am, AudioManager.STREAM_ALARM, actionOrKept(event.getAlarmAction(), kept.getTempAlarmAction()));

		int wifi = actionOrKept(event.getWifiAction(), kept.getTempWifiAction());
		// Only SERVICE_ON or SERVICE_OFF act; any other value leaves wifi as it is.
		if (isServiceAction(wifi)) {
			((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifi == Event.SERVICE_ON);
		}
		int bluetooth = actionOrKept(event.getBluetoothAction(), kept.getTempBluetoothAction());
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Skipped when the device has no Bluetooth adapter.
		if (isServiceAction(bluetooth) && adapter != null) {
			if (bluetooth == Event.SERVICE_ON) {
				adapter.enable();
			} else {
				adapter.disable();
			}
		}
		int airplane = actionOrKept(event.getAirplaneAction(), kept.getTempAirplaneAction());
		if (isServiceAction(airplane)) {
			setAirplaneMode(context, airplane == Event.SERVICE_ON);
		}
		int data = actionOrKept(event.getDataAction(), kept.getTempDataAction());
		if (isServiceAction(data)) {
			((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.setDataEnabled(data == Event.SERVICE_ON);
		}
	}

	/**
	 * RETURN_TO_PREVIOUS is swapped for the recorded state; every other action passes through
	 * unchanged.
	 */
	private static int actionOrKept(int action, int kept) {
		return action == Event.RETURN_TO_PREVIOUS ? kept : action;
	}

	/**
	 * A volume of 0 silences the stream; the negative markers change nothing.
	 */
	private static void setVolume(AudioManager am, int stream, int volume) {
		if (volume >= 0) {
			am.setStreamVolume(stream, volume, 0);
		}
	}

	private static boolean isServiceAction(int action) {
		return action == Event.SERVICE_ON || action == Event.SERVICE_OFF;
	}

	private static int serviceState(boolean on) {
		return on ? Event.SERVICE_ON : Event.SERVICE_OFF;
	}

	@SuppressWarnings("deprecation")
	private static boolean isAirplaneModeOn(ContentResolver resolver) {
		// From API 17 the flag lives in Settings.Global, and before that in Settings.System. A
		// missing value reads as 0, which counts as off.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON, 0) == 1;
		}
		return Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
	}

	@SuppressWarnings("deprecation")
	private static void setAirplaneMode(Context context, boolean on) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on ? 1 : 0);
		} else {
			Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
		}
		// Writing the setting alone does not tell the rest of the system, so the change is
		// announced with the new state in the "state" extra.
		context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", on));
	}
}
