/*
 * Turns one reading of a single M-Bus device into a stored WMZDaten record. The constructor takes
 * the device and its list of MBusData values, and create takes the first entry's timestamp before
 * calling save. save looks up each wanted value by type code through getMBusData and scales energy
 * values to kWh with getFactorForKWUnit. It then fills a record obtained from the device and
 * stores it.
 */
package torronex.job.MSL3;

import torronex.Debug;

import frontoffice.Database.Communication.MBusData;
import frontoffice.Database.Communication.MBusDevice;
import frontoffice.Database.Communication.MBusValueType;
import frontoffice.Database.Communication.WMZDaten;
import frontoffice.Database.DBObjectList;

public class WMZCreator {
    DBObjectList<MBusData> mBusDatalist = null;
    MBusDevice mBusDevice = null;
    /**
     * Taken from the first list entry in create, and stays 0 if save is called directly.
     */
    long timeStamp = 0;

    public WMZCreator(MBusDevice mBusDevice, DBObjectList<MBusData> list) {
        super();
        this.mBusDevice = mBusDevice;
        this.mBusDatalist = list;
    }

    /**
     * A null or empty list writes nothing, so save only runs through this path when there is data.
     */
    public void create() throws Exception {
        if (mBusDatalist != null && mBusDatalist.size() > 0) {
            timeStamp = mBusDatalist.get(0).getTimeStamp();
            save();
        }
    }

    /**
     * Linear scan that returns the first entry whose type code equals the requested one, or null
     * when none matches; the list itself must not be null.
     */
    public MBusData getMBusData(MBusValueType type) {
        MBusData ret = null;
        for (MBusData m : mBusDatalist) {
            if (m.getMBusType() == type.getType()) {
                ret = m;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the multiplier that converts a value in the given unit to kWh, e.g. 2.5 in "MWh"
     * gives 2500. "MWh" and "mWh" are compared case-sensitively so they stay apart. A null unit
     * yields 1.0 and any other unrecognised text yields 1000.0.
     */
    public double getFactorForKWUnit(String unit) {
        double ret = 1.0;
        if (unit != null) {
            if (unit.equalsIgnoreCase("kWh")) {
                ret = 1.0;
            }
            else if (unit.equals("MWh")) {
                ret = 1000.0;
            }
            else if (unit.equals("mWh")) {
                ret = 1.0 / 1000000;
            }
            else if (unit.equalsIgnoreCase("Wh")) {
                ret = 1.0 / 1000;
            }
            else if (unit.equalsIgnoreCase("MWh")) {
                ret = 1000.0;
            }
            else
                ret = 1000.0;
        }
        return ret;
    }

    public void save() throws Exception {
        MBusData monatsEndWert = getMBusData(MBusValueType.MONATSENDWERT_VERBRAUCH);
        MBusData monatsEndWertDatum = getMBusData(MBusValueType.MONATSEND_DATUM);
        MBusData rechenwerksNr = getMBusData(MBusValueType.RECHENWERK);
        MBusData stichtag = getMBusData(MBusValueType.STICHTAG);
        MBusData stichtagsWert = getMBusData(MBusValueType.STICHTAGSWERT);
        MBusData minDurchfluss = getMBusData(MBusValueType.MIN_DURCHFLUSS);
        MBusData maxDurchfluss = getMBusData(MBusValueType.MAX_DURCHFLUSS);
        MBusData aktuellesDatum = getMBusData(MBusValueType.AKTUELLES_DATUM);
        // Falls back to the device clock when no current-date value is present.
        if (aktuellesDatum == null)
            aktuellesDatum = getMBusData(MBusValueType.GERAETE_ZEIT);
        MBusData zaehlerstand = getMBusData(MBusValueType.AKTUELLER_VERBRAUCH);
        // The meter reading takes the first value found among current consumption, current heat,
        // current flow and current volume, in that order, and whichever is found gets the same
        // unit scaling below.
        if (zaehlerstand == null)
            zaehlerstand = getMBusData(MBusValueType.AKTUELLE_WAERME);
        if (zaehlerstand == null)
            zaehlerstand = getMBusData(MBusValueType.AKTUELLER_DURCHFLUSS);
        if (zaehlerstand == null)
            zaehlerstand = getMBusData(MBusValueType.AKTUELLES_VOLUMEN);

        WMZDaten wmzDaten = mBusDevice.createWMZDaten();

        // Energy values are the value times the entry's factor times the unit factor, e.g. 1234
        // with factor 0.1 in MWh stores 123400.
        if (monatsEndWert != null)
            wmzDaten.setMonatsEndwert(monatsEndWert.getValue() * monatsEndWert.getFactor()
                    * getFactorForKWUnit((monatsEndWert.getUnit())));
        Debug.println("monatsEndWertDatum:" + monatsEndWertDatum + " " + MBusValueType.MONATSEND_DATUM + " "
                + MBusValueType.MONATSEND_DATUM.getType());
        if (monatsEndWertDatum != null) {
            Debug.println("monatsEndWertDatum:" + monatsEndWertDatum.getDataTime());
            wmzDaten.setMonatsendDatum(monatsEndWertDatum.getDataTime());
        }
        wmzDaten.setPrimaerAdresse(mBusDevice.getAddressInt());
        wmzDaten.setZaehlerID("" + mBusDevice.getSerialNr());
          // The cast to long drops any fractional part before the number becomes text.
          if (rechenwerksNr != null)
        	  wmzDaten.setRechenwerksNummer("" + (long)rechenwerksNr.getValue());
        if (stichtagsWert != null)
            wmzDaten.setStichtagsWert(stichtagsWert.getValue() * stichtagsWert.getFactor()
                    * getFactorForKWUnit(stichtagsWert.getUnit()));
        if (stichtag != null)
            wmzDaten.setStichtagsDatum(stichtag.getDataTime());
        if (aktuellesDatum != null)
            wmzDaten.setDatumWMZ(aktuellesDatum.getDataTime());
        wmzDaten.setHerstellerKennung("" + mBusDevice.getManufactor());
        if (zaehlerstand != null)
            wmzDaten.setZaehlerstand(zaehlerstand.getValue() * zaehlerstand.getFactor()
                    * getFactorForKWUnit(zaehlerstand.getUnit()));
        // Flow limits are divided by 1000 after the entry factor, whatever the unit field says.
        if (minDurchfluss != null)
            wmzDaten.setDurchflussMin(minDurchfluss.getValue() * minDurchfluss.getFactor() / 1000.0);
        if (maxDurchfluss != null)
            wmzDaten.setDurchflussMax(maxDurchfluss.getValue() * maxDurchfluss.getFactor() / 1000.0);
        wmzDaten.setName(mBusDevice.getSerialNr());
        wmzDaten.setTimeStamp(timeStamp);
        // Missing values leave the matching record fields unset, while address, meter ID,
        // manufacturer, name and timestamp are set in every case.
        wmzDaten.store();
    }

}
