/*
 * Offers the two alert modes of a digital input, pairing VALUES with the bundle texts of KEYS by
 * position.
 */
package torronex.Gui.Device.MSL3;

import java.util.ResourceBundle;

/**
 * Alert mode of a digital input of an MSL 3: a set mode bit inverts the input.
 */
public class SelectDigitalModus extends MSL3Select {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = MSL3InputPanel.res;
	/**
	 * Parallel to KEYS: 0 "schliesser", 1 "oeffner".
	 */
	static final int[] VALUES = { 0, 1 };
	static final String[] KEYS = { "schliesser", "oeffner" };

	public SelectDigitalModus() {
		super(texts(), VALUES);
	}

	static String[] texts() {
		String[] t = new String[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			// No key here starts with '#', so every text comes from the bundle.
			t[i] = KEYS[i].startsWith("#") ? KEYS[i].substring(1) : res.getString(KEYS[i]);
		}
		return t;
	}
}
