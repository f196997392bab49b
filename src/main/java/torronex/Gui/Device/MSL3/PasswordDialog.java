/*
 * Shows a modal OK/Cancel dialog with a password field, prefilled with the given password or empty
 * when that is null, and returns the typed text.
 */
package torronex.Gui.Device.MSL3;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Asks for the password of an MSL 3 (register 1015).
 */
public class PasswordDialog {
	static ResourceBundle res = MSL3InputPanel.res;

	/** The password entered, or null when the user cancelled. */
	public static String showDialog(Component parent, String password) {
		JPasswordField field = new JPasswordField(password == null ? "" : password, 16);
		int ret = JOptionPane.showConfirmDialog(parent, field, res.getString("passwort"), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		// Closing the dialog counts as cancel too, since only OK_OPTION returns text.
		if (ret != JOptionPane.OK_OPTION) return null;
		return new String(field.getPassword());
	}
}
