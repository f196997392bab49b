/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Communication): the heat
 * meter reading (WMZ) made from the values of an M-Bus meter.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBObject;

public class WMZDaten extends DBObject {

	private static final long serialVersionUID = 1L;

	private long mBusDeviceID;
	private long timeStamp;
	private String name;
	private long datumWMZ;
	private double durchflussMax;
	private double durchflussMin;
	private String herstellerKennung;
	private double monatsEndwert;
	private long monatsendDatum;
	private int primaerAdresse;
	private String rechenwerksNummer;
	private long stichtagsDatum;
	private double stichtagsWert;
	private String zaehlerID;
	private double zaehlerstand;

	private transient MBusDevice mBusDevice;

	WMZDaten(MBusDevice mBusDevice) {
		super(mBusDevice.getDBFactory());
		this.mBusDevice = mBusDevice;
	}

	@Override
	protected void beforeStore() {
		mBusDeviceID = ref(mBusDevice, mBusDeviceID);
	}

	public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
	public void setName(String name) { this.name = name; }
	public void setDatumWMZ(long datumWMZ) { this.datumWMZ = datumWMZ; }
	public void setDurchflussMax(double durchflussMax) { this.durchflussMax = durchflussMax; }
	public void setDurchflussMin(double durchflussMin) { this.durchflussMin = durchflussMin; }
	public void setHerstellerKennung(String herstellerKennung) { this.herstellerKennung = herstellerKennung; }
	public void setMonatsEndwert(double monatsEndwert) { this.monatsEndwert = monatsEndwert; }
	public void setMonatsendDatum(long monatsendDatum) { this.monatsendDatum = monatsendDatum; }
	public void setPrimaerAdresse(int primaerAdresse) { this.primaerAdresse = primaerAdresse; }
	public void setRechenwerksNummer(String rechenwerksNummer) { this.rechenwerksNummer = rechenwerksNummer; }
	public void setStichtagsDatum(long stichtagsDatum) { this.stichtagsDatum = stichtagsDatum; }
	public void setStichtagsWert(double stichtagsWert) { this.stichtagsWert = stichtagsWert; }
	public void setZaehlerID(String zaehlerID) { this.zaehlerID = zaehlerID; }
	public void setZaehlerstand(double zaehlerstand) { this.zaehlerstand = zaehlerstand; }
}
