/*
 * Holds the meter address and the four M-Bus coding bytes of one logged value, all fixed at
 * construction.
 */
package torronex.Device.MSL3;

/**
 * One logged M-Bus value of the logging configuration: meter address and DIF, DIFE, VIF, VIFE.
 */
public class LogDifVif {
	int address;
	int dif;
	int dife;
	int vif;
	int vife;

	public LogDifVif(int address, int dif, int dife, int vif, int vife) {
		this.address = address;
		this.dif = dif;
		this.dife = dife;
		this.vif = vif;
		this.vife = vife;
	}

	public int getAddress() {
		return address;
	}

	public int getDif() {
		return dif;
	}

	public int getDife() {
		return dife;
	}

	public int getVif() {
		return vif;
	}

	public int getVife() {
		return vife;
	}
}
