/*
 * Offers the three line parities, pairing VALUES with the bundle texts of KEYS by position.
 */
package torronex.Gui.Device.MSL3;

import java.util.ResourceBundle;

/**
 * Parity of the M-Bus or Modbus line of an MSL 3: 'N', 'E' or 'O'.
 */
public class SelectParity extends MSL3Select {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = MSL3InputPanel.res;
	/**
	 * Character codes of the parities, in the same order as KEYS: none, even, odd.
	 */
	static final int[] VALUES = { 0x4E, 0x45, 0x4F };
	static final String[] KEYS = { "keine", "gerade", "ungerade" };

	public SelectParity() {
		super(texts(), VALUES);
	}

	static String[] texts() {
		String[] t = new String[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			// All three keys are bundle keys, so no literal text is used.
			t[i] = KEYS[i].startsWith("#") ? KEYS[i].substring(1) : res.getString(KEYS[i]);
		}
		return t;
	}
}
