/*
 * Offers the digital input channel types, pairing VALUES with the bundle texts of KEYS by
 * position.
 */
package torronex.Gui.Device.MSL3;

import java.util.ResourceBundle;

/**
 * Channel info of a digital input of an MSL 3 (one byte of registers 1144-1153).
 */
public class SelectDigitalType extends MSL3Select {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = MSL3InputPanel.res;
	/**
	 * Parallel to KEYS: 0 not active, 1 counter, 2 status.
	 */
	static final int[] VALUES = { 0, 1, 2 };
	static final String[] KEYS = { "nicht_aktiv", "zaehler", "status" };

	public SelectDigitalType() {
		super(texts(), VALUES);
	}

	static String[] texts() {
		String[] t = new String[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			// All keys here are bundle keys; '#' would mark literal text.
			t[i] = KEYS[i].startsWith("#") ? KEYS[i].substring(1) : res.getString(KEYS[i]);
		}
		return t;
	}
}
