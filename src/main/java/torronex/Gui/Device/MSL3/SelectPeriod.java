/*
 * Offers the log periods in minutes, pairing VALUES with the texts of KEYS by position.
 */
package torronex.Gui.Device.MSL3;

import java.util.ResourceBundle;

/**
 * Log period of an MSL 3 in minutes (register 1700).
 */
public class SelectPeriod extends MSL3Select {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = MSL3InputPanel.res;
	/**
	 * Parallel to KEYS, e.g. value 15 pairs with "#15 min".
	 */
	static final int[] VALUES = { 1, 5, 10, 15, 30, 60 };
	static final String[] KEYS = { "#1 min", "#5 min", "#10 min", "#15 min", "#30 min", "#60 min" };

	public SelectPeriod() {
		super(texts(), VALUES);
	}

	static String[] texts() {
		String[] t = new String[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			// Every key starts with '#', so all texts are literal, e.g. "15 min", and the bundle
			// is not consulted.
			t[i] = KEYS[i].startsWith("#") ? KEYS[i].substring(1) : res.getString(KEYS[i]);
		}
		return t;
	}
}
