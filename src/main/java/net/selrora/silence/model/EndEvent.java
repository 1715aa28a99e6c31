/*
 * Extends Event with nine int slots, one per toggle, including a GPS slot that Event itself lacks,
 * each reached only through a plain getter and setter. The inherited action fields start at
 * NOT_INITIALIZED, but these start at NO_CHANGE. The class never reads them itself.
 * Event.getNumberOfActiveToggles counts only the inherited fields, so values stored here never
 * change that count.
 */
package net.selrora.silence.model;

public class EndEvent extends Event {
	
	// Temporary alarm states for when the alarm returns to previous state
	protected int tempNoiseAction = NO_CHANGE;
	/**
	 * Because of the NO_CHANGE default, a slot that was never written reads the same as one that
	 * was deliberately left unchanged; NOT_INITIALIZED appears here only if a caller sets it.
	 */
	protected int tempNotificationAction = NO_CHANGE;
	protected int tempMediaAction = NO_CHANGE;
	protected int tempAlarmAction = NO_CHANGE;
	protected int tempAirplaneAction = NO_CHANGE;
	protected int tempBluetoothAction = NO_CHANGE;
	protected int tempWifiAction = NO_CHANGE;
	protected int tempDataAction = NO_CHANGE;
	protected int tempGpsAction = NO_CHANGE;

	public int getTempNoiseAction() {
		return tempNoiseAction;
	}

	public void setTempNoiseAction(int tempNoiseAction) {
		this.tempNoiseAction = tempNoiseAction;
	}

	public int getTempNotificationAction() {
		return tempNotificationAction;
	}

	public void setTempNotificationAction(int tempNotificationAction) {
		this.tempNotificationAction = tempNotificationAction;
	}

	public int getTempMediaAction() {
		return tempMediaAction;
	}

	public void setTempMediaAction(int tempMediaAction) {
		this.tempMediaAction = tempMediaAction;
	}

	public int getTempAlarmAction() {
		return tempAlarmAction;
	}

	public void setTempAlarmAction(int tempAlarmAction) {
		this.tempAlarmAction = tempAlarmAction;
	}

	public int getTempAirplaneAction() {
		return tempAirplaneAction;
	}

	public void setTempAirplaneAction(int tempAirplaneAction) {
		this.tempAirplaneAction = tempAirplaneAction;
	}

	public int getTempBluetoothAction() {
		return tempBluetoothAction;
	}

	public void setTempBluetoothAction(int tempBluetoothAction) {
		this.tempBluetoothAction = tempBluetoothAction;
	}

	public int getTempWifiAction() {
		return tempWifiAction;
	}

	public void setTempWifiAction(int tempWifiAction) {
		this.tempWifiAction = tempWifiAction;
	}

	public int getTempDataAction() {
		return tempDataAction;
	}

	public void setTempDataAction(int tempDataAction) {
		this.tempDataAction = tempDataAction;
	}
	
	public int getTempGpsAction() {
		return tempGpsAction;
	}

	public void setTempGpsAction(int tempGpsAction) {
		this.tempGpsAction = tempGpsAction;
	}
}
