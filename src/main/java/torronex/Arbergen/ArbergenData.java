/*
 * Holds the eight text columns of one spreadsheet row, set once through the constructor and read
 * through getters; toString joins them with single spaces, and the import dialog prints it for
 * each row that renamed no channel.
 */
package torronex.Arbergen;

public class ArbergenData {

	/**
	 * Package-private, so code in this package could write the fields directly; the null defaults
	 * are always overwritten by the constructor.
	 */
	String wohnung      = null;
	String medium       = null;
	String bezeichnung  = null;
	String serienNummer = null;
	String einheit      = null;
	String primaer      = null;
	String sekundaer    = null;
	String datenLogger  = null;
	
	public ArbergenData(String wohnung, String medium, String bezeichnung, String serienNummer, String einheit, String primaer, String sekundaer, String datenLogger) {
		this.wohnung=wohnung;
		this.medium=medium;
		this.bezeichnung=bezeichnung;
		this.serienNummer=serienNummer;
		this.einheit=einheit;
		this.primaer=primaer;
		this.sekundaer=sekundaer;
		this.datenLogger=datenLogger;
	}
	
	public String getWohnung() {
		return wohnung;
	}

	public String getMedium() {
		return medium;
	}

	public String getBezeichnung() {
		return bezeichnung;
	}

	public String getSerienNummer() {
		return serienNummer;
	}

	public String getEinheit() {
		return einheit;
	}

	public String getPrimaer() {
		return primaer;
	}

	public String getSekundaer() {
		return sekundaer;
	}

	public String getDatenLogger() {
		return datenLogger;
	}

	public String toString() {
		// A null field prints as "null", but rows built by ArbergenExcel never hold null because
		// each cell is passed through nvl first.
		return wohnung+" "+medium+" "+bezeichnung+" "+serienNummer+" "+einheit+" "+primaer+" "+sekundaer+" "+datenLogger;
	}
}
