/*
 * Offers the analog input types as a choice, pairing each VALUES entry with the text at the same
 * position in KEYS.
 */
package torronex.Gui.Device.MSL3;

import java.util.ResourceBundle;

/**
 * Type of an analog input of an MSL 3 (AnalogInput.TYPE_*).
 */
public class SelectAnalogType extends MSL3Select {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = MSL3InputPanel.res;
	/**
	 * VALUES and KEYS are parallel and must keep the same length and order.
	 */
	static final int[] VALUES = { 0, 1, 2, 3, 4, 5, 6, 30 };
	static final String[] KEYS = { "nicht_aktiv", "#0-10 V", "#0-20 mA", "temperatursensor", "fuellstand", "rel_feuchte", "wasser", "#NTC 10 k" };

	public SelectAnalogType() {
		super(texts(), VALUES);
	}

	static String[] texts() {
		String[] t = new String[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			// A key starting with '#' is shown literally without the '#', e.g. "#0-10 V" becomes
			// "0-10 V"; the other keys are looked up in the bundle.
			t[i] = KEYS[i].startsWith("#") ? KEYS[i].substring(1) : res.getString(KEYS[i]);
		}
		return t;
	}
}
