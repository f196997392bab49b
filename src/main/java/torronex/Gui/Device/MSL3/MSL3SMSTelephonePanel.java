/*
 * Shows four labelled text fields in a two-column grid and moves the telephone numbers between
 * them and a GSMModem. init() reads the modem's array, and save() stores each trimmed field by its
 * index.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.MSL3.GSMModem;
import torronex.Gui.Common.MyTextField;

import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The four telephone numbers an MSL 3 sends its SMS to (registers 2194-2253), shown inside the
 * SMS tab.
 */
public class MSL3SMSTelephonePanel extends JPanel {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = MSL3InputPanel.res;
	MyTextField[] jTFTelephone = new MyTextField[4];

	public MSL3SMSTelephonePanel() {
		setLayout(new GridLayout(0, 2, 4, 2));
		setBorder(BorderFactory.createTitledBorder(res.getString("telefonnummern")));
		for (int i = 0; i < jTFTelephone.length; i++) {
			jTFTelephone[i] = new MyTextField();
			add(new JLabel(res.getString("telefon") + " " + (i + 1)));
			add(jTFTelephone[i]);
		}
	}

	public void init(GSMModem gsmModem) {
		for (int i = 0; i < jTFTelephone.length; i++) {
			// Reads indexes 0 to 3 of the modem's telephone array, and a null entry shows as an
			// empty field.
			String t = gsmModem.getTelephone()[i];
			jTFTelephone[i].setText(t == null ? "" : t);
		}
	}

	public void save(GSMModem gsmModem) {
		for (int i = 0; i < jTFTelephone.length; i++) {
			// Values are stored trimmed, so a field holding only spaces is saved as an empty
			// string.
			gsmModem.setTelephone(i, jTFTelephone[i].getText().trim());
		}
	}
}
