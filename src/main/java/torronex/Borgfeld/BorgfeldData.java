/*
 * Holds one spreadsheet row from BorgfeldExcel: wohnung, medium, serial number, the primaer value
 * compared with an MBus address, and the MSL name used to find the device; only the MSL name can
 * change later.
 */
package torronex.Borgfeld;

public class BorgfeldData {
	String mslName = null;
	String wohnung = null;
	String medium = null;
	String serienNummer = null;
	String primaer = null;
	public BorgfeldData(String mslName, String wohnung, String medium, String serienNummer, String primaer) {
		this.mslName = mslName;
		this.wohnung = wohnung;
		this.medium = medium;
		this.serienNummer = serienNummer;
		this.primaer = primaer;
	}
	public String getWohnung() {
		return wohnung;
	}
	public String getMedium() {
		return medium;
	}
	public String getSerienNummer() {
		return serienNummer;
	}
	public String getPrimaer() {
		return primaer;
	}
	public String toString() {
		return wohnung + " " + medium + " " + " " + serienNummer + " " + " " + primaer;
	}
	public String getMSLName() {
		return mslName;
	}
	public void setMSLName(String mslName) {
		this.mslName = mslName;
	}
}
