/*
 * Stands in for the E-Box database library (ebox.EBDatabase.Communication): a plant (Anlage) with
 * its address and telephone number.
 */
package ebox.EBDatabase.Communication;

public class Anlagen {

	private final String plz;
	private final String ort;
	private final String strasse;
	private final String hausNr;
	private final String rufNummer;

	public Anlagen(String plz, String ort, String strasse, String hausNr, String rufNummer) {
		this.plz = plz;
		this.ort = ort;
		this.strasse = strasse;
		this.hausNr = hausNr;
		this.rufNummer = rufNummer;
	}

	public String getPLZ() { return plz; }
	public String getOrt() { return ort; }
	public String getStrasse() { return strasse; }
	public String getHausNr() { return hausNr; }
	public String getRufNummer() { return rufNummer; }
}
