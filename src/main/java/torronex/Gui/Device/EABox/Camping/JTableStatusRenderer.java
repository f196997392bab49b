/*
 * Table cell renderer that shows a BigDecimal cell as one of three shared, opaque coloured labels.
 */
package torronex.Gui.Device.EABox.Camping;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class JTableStatusRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -839169900904407663L;

	/**
	 * Returned as-is for every matching cell, so all such cells share these three components.
	 */
	JLabel labelWhite = new JLabel("");
	JLabel labelGreen = new JLabel("Besetz");
	JLabel labelRed = new JLabel("Frei");

	public JTableStatusRenderer() {
		this.setBackground(Color.RED);
		this.setText("Hallo");
		labelWhite.setBackground(Color.WHITE);
		labelGreen.setBackground(Color.GREEN);
		labelRed.setBackground(Color.RED);
		labelWhite.setOpaque(true);
		labelGreen.setOpaque(true);
		labelRed.setOpaque(true);
	}

	protected void setValue(Object value) {
		super.setValue(value);
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Compares the string form, so 0 gives white and 1 gives green, while 1.0, 2 or -1 all
		// give red; any non-BigDecimal value, null included, gets a new ERROR label.
		if (value instanceof java.math.BigDecimal) {
			BigDecimal s = (BigDecimal)value;
			if (s.toString().equalsIgnoreCase("0")) {
				return labelWhite;
			}
			if (s.toString().equalsIgnoreCase("1")) {
				return labelGreen;
			}
			return labelRed;
		}
		return new JLabel("ERROR");
	}
}
