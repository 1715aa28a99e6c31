package net.selrora.silence.model;

/**
 * One toggle the chooser can offer: its id (1 ringer to 8 data), its label and its icon.
 */
public class Toggle {
	private int id;
	private String name;
	private int resId;

	public Toggle(int id, String name, int resId) {
		this.id = id;
		this.name = name;
		this.resId = resId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getResId() {
		return resId;
	}
}
