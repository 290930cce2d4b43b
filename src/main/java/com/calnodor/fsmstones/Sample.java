package com.calnodor.fsmstones;

/**
 * A sound on the board: its title and the raw resource that holds it.
 */
public class Sample {

	private final String name;

	/**
	 * Raw resource id; the tests expect R.raw.sbn for slot n.
	 */
	private final int resId;

	public Sample(String name, int resId) {
		this.name = name;
		this.resId = resId;
	}

	public String getName() {
		return name;
	}

	public int getResId() {
		return resId;
	}
}
