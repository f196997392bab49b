/*
 * Holds the modem init string, password and PIN as plain strings with get/set pairs and no checks.
 * Each starts empty, so a getter returns null only after its setter was given null.
 */
package torronex.Device.MSL3;

/**
 * Modem settings of an MSL 3 (registers 2000-2018): init string, password and PIN.
 */
public class ModemData {
	String initString = "";
	String password = "";
	String pin = "";

	public String getInitString() {
		return initString;
	}

	public void setInitString(String initString) {
		this.initString = initString;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}
}
