/*
 * Holds the GPRS settings as plain values; MSL3Device creates it on first use with mode 0 and
 * empty strings.
 */
package torronex.Device.MSL3;

/**
 * GPRS settings of an MSL 3 (registers 2400-2445): mode, access point, user and password.
 */
public class GPRSModem {
	int gprsModus = 0;
	/**
	 * The strings start empty rather than null.
	 */
	String apsAddress = "";
	String user = "";
	String password = "";

	public int getGPRSModus() {
		return gprsModus;
	}

	public void setGPRSModus(int gprsModus) {
		this.gprsModus = gprsModus;
	}

	public String getAPSAddress() {
		return apsAddress;
	}

	public void setAPSAddress(String apsAddress) {
		this.apsAddress = apsAddress;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
