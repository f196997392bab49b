/*
 * Maps between combo box entries and device values by position: texts[i] is shown for values[i],
 * and every lookup is a linear search over the values.
 */
package torronex.Gui.Device.MSL3;

import javax.swing.JComboBox;

/**
 * Combo box of the MSL 3 tabs that shows texts and stands for the device value of the selected
 * entry.
 */
public class MSL3Select extends JComboBox<String> {

	private static final long serialVersionUID = 1L;
	int[] values;

	public MSL3Select(String[] texts, int[] values) {
		super(texts);
		this.values = values;
	}

	/** The device value of the selected entry. */
	public int getValue() {
		int i = getSelectedIndex();
		// With nothing selected the first value is returned, so values {0, 5, 9} give 0.
		return i < 0 ? values[0] : values[i];
	}

	/** Selects the entry of the device value; an unknown value selects nothing. */
	public void setValue(int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				setSelectedIndex(i);
				return;
			}
		}
		setSelectedIndex(-1);
	}

	/** The text of a device value, for a table cell; the value itself when it is unknown. */
	public String getText(int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) return getItemAt(i);
		}
		return "" + value;
	}

	/** The device value of a text shown by getText. */
	public int getValue(Object text) {
		for (int i = 0; i < values.length; i++) {
			// Text that is not one of the entries is parsed as a number, which matches what
			// getText returns for unknown values. For example, "7" gives 7, and unparsable text
			// falls back to values[0].
			if (getItemAt(i).equals(text)) return values[i];
		}
		try {
			return Integer.parseInt(("" + text).trim());
		} catch (NumberFormatException e) {
			return values[0];
		}
	}
}
