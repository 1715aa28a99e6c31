/*
 * Holds one row as plain fields, each with a getter and setter that stores the value as given and
 * checks nothing. Values outside the 0/1 flag range or the 0 to 6 action codes are therefore kept
 * unchanged, and reading code has to map them itself.
 */
package net.selrora.silence.model;

/**
 * A row of the old version's event table, read once by MainActivity to upgrade it. Flags are the
 * old 0/1 ints and actions the old codes 0 to 6.
 */
public class OldSilenceEvent {
	/**
	 * The row's own id, as an int.
	 */
	private int id;
	/**
	 * A 0/1 flag kept as an int, so callers compare it with 1 rather than test a boolean.
	 */
	private int isActive;
	/**
	 * Holds the id of another row of the old table, and is only stored here.
	 */
	private int endEventId;
	/**
	 * Another 0/1 flag; nothing here ties it to the weekday flags below.
	 */
	private int isNonRepeating;
	/**
	 * One of the old action codes, kept raw; this class does no mapping to the current Event
	 * constants.
	 */
	private int noiseAction;
	private int airplaneAction;
	private int wifiAction;
	private int bluetoothAction;
	/**
	 * Seven per-weekday 0/1 flags, one field per day from Monday to Sunday.
	 */
	private int mon;
	private int tue;
	private int wed;
	private int thu;
	private int fri;
	private int sat;
	private int sun;
	/**
	 * Null until setName is called.
	 */
	private String name;
	/**
	 * Zero until setTime is called.
	 */
	private long time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIsActive() {
		return isActive;
	}

	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}

	public int getEndEventId() {
		return endEventId;
	}

	public void setEndEventId(int endEventId) {
		this.endEventId = endEventId;
	}

	public int getIsNonRepeating() {
		return isNonRepeating;
	}

	public void setIsNonRepeating(int isNonRepeating) {
		this.isNonRepeating = isNonRepeating;
	}

	public int getNoiseAction() {
		return noiseAction;
	}

	public void setNoiseAction(int noiseAction) {
		this.noiseAction = noiseAction;
	}

	public int getAirplaneAction() {
		return airplaneAction;
	}

	public void setAirplaneAction(int airplaneAction) {
		this.airplaneAction = airplaneAction;
	}

	public int getWifiAction() {
		return wifiAction;
	}

	public void setWifiAction(int wifiAction) {
		this.wifiAction = wifiAction;
	}

	public int getBluetoothAction() {
		return bluetoothAction;
	}

	public void setBluetoothAction(int bluetoothAction) {
		this.bluetoothAction = bluetoothAction;
	}

	public int getMon() {
		return mon;
	}

	public void setMon(int mon) {
		this.mon = mon;
	}

	public int getTue() {
		return tue;
	}

	public void setTue(int tue) {
		this.tue = tue;
	}

	public int getWed() {
		return wed;
	}

	public void setWed(int wed) {
		this.wed = wed;
	}

	public int getThu() {
		return thu;
	}

	public void setThu(int thu) {
		this.thu = thu;
	}

	public int getFri() {
		return fri;
	}

	public void setFri(int fri) {
		this.fri = fri;
	}

	public int getSat() {
		return sat;
	}

	public void setSat(int sat) {
		this.sat = sat;
	}

	public int getSun() {
		return sun;
	}

	public void setSun(int sun) {
		this.sun = sun;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
