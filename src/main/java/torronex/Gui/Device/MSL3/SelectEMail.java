/*
 * Offers the alert report modes, pairing VALUES with the texts of KEYS by position.
 */
package torronex.Gui.Device.MSL3;

import java.util.ResourceBundle;

/**
 * How an MSL 3 reports an alert: bit 0 SMS, bit 1 message (e-mail).
 */
public class SelectEMail extends MSL3Select {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = MSL3InputPanel.res;
	/**
	 * Value 3 sets both bits, matching "sms_und_email"; 0 means no report.
	 */
	static final int[] VALUES = { 0, 1, 2, 3 };
	static final String[] KEYS = { "keine_meldung", "#SMS", "#E-Mail", "sms_und_email" };

	public SelectEMail() {
		super(texts(), VALUES);
	}

	static String[] texts() {
		String[] t = new String[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			// "#SMS" and "#E-Mail" are shown literally, while the other two keys come from the
			// bundle.
			t[i] = KEYS[i].startsWith("#") ? KEYS[i].substring(1) : res.getString(KEYS[i]);
		}
		return t;
	}
}
