/*
 * Holds a persisted event's id, its instant in epoch milliseconds, and one int per toggle, each
 * set to one of the codes below or another value a caller supplies. getTimeOnDay projects the
 * stored time of day onto the next future occurrence of a weekday. getNumberOfActiveToggles counts
 * the toggles that carry an action. The two string methods return empty text here and are
 * overridden by the start-event subclasses.
 */
package net.selrora.silence.model;

import java.util.Calendar;
import java.util.Date;

import net.selrora.datamanagementefficient.annotations.Id;

public class Event {
	@Id protected int id;
	protected long time;

	// Possible alarm states
	public static final int VOLUME_SILENT = 0;
	public static final int VOLUME_VIBRATE = -130;
	public static final int NO_CHANGE = -100;
	/**
	 * Default for every action field below; getNumberOfActiveToggles treats it and NO_CHANGE alike
	 * as inactive.
	 */
	public static final int NOT_INITIALIZED = -1000;
	public static final int SERVICE_ON = -101;
	public static final int SERVICE_OFF = -102;
	public static final int RETURN_TO_PREVIOUS = -999;
	/**
	 * Used as an untilDate value; StartEvent.getDateString leaves out the until clause only for
	 * this exact value.
	 */
	public static final int FOREVER = -200;

	// Final variables
	public static final int MILLISECONDS_IN_A_DAY = 86400000;

	// Alarm states
	protected int noiseAction = NOT_INITIALIZED;
	protected int notificationAction = NOT_INITIALIZED;
	protected int mediaAction = NOT_INITIALIZED;
	protected int alarmAction = NOT_INITIALIZED;
	protected int airplaneAction = NOT_INITIALIZED;
	protected int bluetoothAction = NOT_INITIALIZED;
	protected int wifiAction = NOT_INITIALIZED;
	protected int dataAction = NOT_INITIALIZED;

	/**
	 * Keeps the stored time of day and steps forward one day at a time until the weekday matches,
	 * which takes at most six steps. It then adds whole weeks until the result is not before now.
	 * Example: a stored past Monday 9:00 with Calendar.WEDNESDAY gives the coming Wednesday 9:00,
	 * or the following Wednesday if this week's has already passed. The argument must be a
	 * Calendar.DAY_OF_WEEK value from 1 to 7, or the first loop never ends.
	 */
	public long getTimeOnDay(int requestedDayOfWeek) {
		Calendar returnTime = Calendar.getInstance();
		returnTime.setTimeInMillis(time);
		while (requestedDayOfWeek != returnTime.get(Calendar.DAY_OF_WEEK)) {
			returnTime.add(Calendar.DAY_OF_WEEK, 1);
		}
		Calendar today = Calendar.getInstance();
		while (returnTime.getTimeInMillis() < today.getTimeInMillis()) {
			returnTime.add(Calendar.WEEK_OF_YEAR, 1);
		}
		return returnTime.getTimeInMillis();
	}

	/**
	 * Counts the eight inherited action fields that hold anything other than NO_CHANGE or
	 * NOT_INITIALIZED, so VOLUME_SILENT, SERVICE_OFF and RETURN_TO_PREVIOUS all count. Example:
	 * noise VOLUME_VIBRATE, wifi SERVICE_OFF and the rest untouched gives 2.
	 */
	public int getNumberOfActiveToggles() {
		int activeToggles = 0;
		if (noiseAction != NO_CHANGE && noiseAction != NOT_INITIALIZED) {
			activeToggles++;
		}
		if (notificationAction != NO_CHANGE && notificationAction != NOT_INITIALIZED) {
			activeToggles++;
		}
		if (mediaAction != NO_CHANGE && mediaAction != NOT_INITIALIZED) {
			activeToggles++;
		}
		if (alarmAction != NO_CHANGE && alarmAction != NOT_INITIALIZED) {
			activeToggles++;
		}
		if (wifiAction != NO_CHANGE && wifiAction != NOT_INITIALIZED) {
			activeToggles++;
		}
		if (bluetoothAction != NO_CHANGE && bluetoothAction != NOT_INITIALIZED) {
			activeToggles++;
		}
		if (airplaneAction != NO_CHANGE && airplaneAction != NOT_INITIALIZED) {
			activeToggles++;
		}
		if (dataAction != NO_CHANGE && dataAction != NOT_INITIALIZED) {
			activeToggles++;
		}
		return activeToggles;
	}
	
	/**
	 * Returns empty text here; StartEvent and GCalStartEvent override both string methods.
	 */
	public String getTimeString() {
		return "";
	}
	
	public String getDateString() {
		return "";
	}

	public Date getTimeAsDate() {
		return new Date(time);
	}

	public int getId() {
		return id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getNoiseAction() {
		return noiseAction;
	}

	public void setNoiseAction(int noiseAction) {
		this.noiseAction = noiseAction;
	}

	public int getNotificationAction() {
		return notificationAction;
	}

	public void setNotificationAction(int notificationAction) {
		this.notificationAction = notificationAction;
	}

	public int getMediaAction() {
		return mediaAction;
	}

	public void setMediaAction(int mediaAction) {
		this.mediaAction = mediaAction;
	}

	public int getAlarmAction() {
		return alarmAction;
	}

	public void setAlarmAction(int alarmAction) {
		this.alarmAction = alarmAction;
	}

	public int getAirplaneAction() {
		return airplaneAction;
	}

	public void setAirplaneAction(int airplaneAction) {
		this.airplaneAction = airplaneAction;
	}

	public int getBluetoothAction() {
		return bluetoothAction;
	}

	public void setBluetoothAction(int bluetoothAction) {
		this.bluetoothAction = bluetoothAction;
	}

	public int getWifiAction() {
		return wifiAction;
	}

	public void setWifiAction(int wifiAction) {
		this.wifiAction = wifiAction;
	}

	public int getDataAction() {
		return dataAction;
	}

	public void setDataAction(int dataAction) {
		this.dataAction = dataAction;
	}
	
}
