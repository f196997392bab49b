/*
 * Maps M-Bus meters to a fixed list of types, built once on first use and keyed by the medium code
 * in the header. It classifies each data row of a telegram into an MBusRow value type by its DIF,
 * DIFE and VIF. find picks the type from a telegram header, and getValueType decodes the function
 * field, the storage number and the VIF range. getValue scans the telegram given to setMBusData
 * for the first row of a value type. The list is shared by all callers, and the heat flag decides
 * whether a current energy row counts as heat or as consumption.
 */
package torronex.Device.Common.MBus;

import torronex.DataRow;

import java.util.ArrayList;

/**
 * Kind of M-Bus meter, numbered by its medium code in the telegram header (2 electricity, 3 gas,
 * 4/12/13 heat, 6 warm water, 7 water, 22 cold water; 0 any other). It names the value channels
 * such a meter offers and tells which value type a data row (DIF, DIFE, VIF, VIFE) carries:
 * storage 0 the current value, storage 1 the reference day (Stichtag), later storages the month
 * ends; the DIF function field gives maximum and minimum.
 */
public class CMBusType {

	int type = 0;
	String name = null;
	String description = null;
	boolean heat = false;
	/**
	 * Value types of the channels that mBusRows builds; the three heat types share one array, and
	 * gas and the water types share another.
	 */
	int[] rowTypes = null;
	/**
	 * Built on the first mBusRows call and kept, so every caller gets the same row objects,
	 * including any changes made to them.
	 */
	ArrayList<MBusRow> rows = null;
	/**
	 * The telegram that getValue searches; null until setMBusData is called.
	 */
	MBusData mBusData = null;

	/**
	 * Built once by list() and then shared by all callers.
	 */
	static ArrayList<CMBusType> list = null;

	CMBusType(int type, String name, String description, boolean heat, int[] rowTypes) {
		this.type = type;
		this.name = name;
		this.description = description;
		this.heat = heat;
		this.rowTypes = rowTypes;
	}

	/**
	 * synchronized so that two first callers cannot build two lists; entry 0 must stay the general
	 * type, because find falls back to it.
	 */
	public static synchronized ArrayList<CMBusType> list() {
		if (list == null) {
			list = new ArrayList<CMBusType>();
			int[] heatRows = {MBusRow.TYPE_AKTUELLE_WAERME, MBusRow.TYPE_AKTUELLES_VOLUMEN,
					MBusRow.TYPE_LEISTUNG, MBusRow.TYPE_AKTUELLER_DURCHFLUSS,
					MBusRow.TYPE_VORLAUFTEMPERATUR, MBusRow.TYPE_RUECKLAUFTEMPERATUR,
					MBusRow.TYPE_TEMPERATURDIFFERENZ, MBusRow.TYPE_STICHTAGSWERT,
					MBusRow.TYPE_MONATSENDWERT_VERBRAUCH};
			int[] waterRows = {MBusRow.TYPE_AKTUELLES_VOLUMEN, MBusRow.TYPE_AKTUELLER_DURCHFLUSS,
					MBusRow.TYPE_STICHTAGSWERT, MBusRow.TYPE_MONATSENDWERT_VERBRAUCH};
			list.add(new CMBusType(0, "M-Bus Zähler", "M-Bus Zähler", false,
					new int[] {MBusRow.TYPE_AKTUELLER_VERBRAUCH, MBusRow.TYPE_AKTUELLES_VOLUMEN}));
			list.add(new CMBusType(2, "Elektrizitätszähler", "M-Bus Elektrizitätszähler", false,
					new int[] {MBusRow.TYPE_AKTUELLER_VERBRAUCH, MBusRow.TYPE_LEISTUNG,
							MBusRow.TYPE_STICHTAGSWERT, MBusRow.TYPE_MONATSENDWERT_VERBRAUCH}));
			list.add(new CMBusType(3, "Gaszähler", "M-Bus Gaszähler", false, waterRows));
			list.add(new CMBusType(4, "Wärmezähler", "M-Bus Wärmezähler (Rücklauf)", true, heatRows));
			list.add(new CMBusType(12, "Wärmezähler Vorlauf", "M-Bus Wärmezähler (Vorlauf)", true,
					heatRows));
			list.add(new CMBusType(13, "Wärme-/Kältezähler", "M-Bus Wärme-/Kältezähler", true,
					heatRows));
			list.add(new CMBusType(6, "Warmwasserzähler", "M-Bus Warmwasserzähler", false, waterRows));
			list.add(new CMBusType(7, "Wasserzähler", "M-Bus Wasserzähler", false, waterRows));
			list.add(new CMBusType(22, "Kaltwasserzähler", "M-Bus Kaltwasserzähler", false,
					waterRows));
		}
		return list;
	}

	/** The type of the number; an unknown number gives the general type 0. */
	public static CMBusType find(int typeNr) {
		for (CMBusType t : list()) {
			if (t.getType() == typeNr) {
				return t;
			}
		}
		// Falls back to entry 0, the type with number 0, so the result is never null.
		return list().get(0);
	}

	/** The type of the meter that sent the telegram (medium code of its header). */
	public static CMBusType find(MBusData mBusData) {
		int medium = 0;
		// Without a telegram or header the medium stays 0, and the general type is returned.
		if (mBusData != null && mBusData.mbusHeader != null) {
			medium = mBusData.mbusHeader.getMedium();
		}
		return find(medium);
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/** The value channels of this meter type, named after their value type. */
	public ArrayList<MBusRow> mBusRows() {
		if (rows == null) {
			rows = new ArrayList<MBusRow>();
			// Every channel starts on channel 0 and active, named by readName.
			for (int t : rowTypes) {
				rows.add(new MBusRow(t, MBusRow.readName(t), 0));
			}
		}
		return rows;
	}

	/** The value type (MBusRow.TYPE_...) of a data row; 0 when unknown. */
	public int getValueType(int dif, int dife, int vif, int vife) {
		// function is DIF bits 4-5 (0 current, 1 maximum, 2 minimum, 3 error state). storage takes
		// DIF bit 6 as its lowest bit and the low four DIFE bits above it. Example: dif 0x44 with
		// dife 0x01 gives function 0 and storage 1 | 2 = 3, a month-end value.
		int function = (dif >> 4) & 0x03;
		int storage = ((dif >> 6) & 0x01) | ((dife & 0x0F) << 1);
		// Bit 7 of the VIF only marks that an extension follows, so it is masked off before the
		// ranges are compared.
		int v = vif & 0x7F;
		if (function == 3 || (dif & 0x0F) == 0x0F) {
			// error values and manufacturer specific data
			return MBusRow.TYPE_UNBEKANNT;
		}
		if (v == 0x78) {
			return MBusRow.TYPE_RECHENWERK;
		}
		// 0x6C is a date and 0x6D a date with time. Storage 0 is the meter's own clock, storage 1
		// the reference day, and higher storages are month-end dates.
		if (v == 0x6C || v == 0x6D) {
			if (storage == 0) {
				return v == 0x6C ? MBusRow.TYPE_AKTUELLES_DATUM : MBusRow.TYPE_GERAETE_ZEIT;
			}
			return storage == 1 ? MBusRow.TYPE_STICHTAG : MBusRow.TYPE_MONATSEND_DATUM;
		}
		// VIF 0x00-0x0F are energy units and 0x10-0x17 volume units. Only function 0 counts for
		// them, so their maxima and minima are unknown.
		boolean energy = v <= 0x0F;
		boolean volume = v >= 0x10 && v <= 0x17;
		if (energy || volume) {
			if (function != 0) {
				return MBusRow.TYPE_UNBEKANNT;
			}
			if (storage == 0) {
				if (volume) {
					return MBusRow.TYPE_AKTUELLES_VOLUMEN;
				}
				// Example: dif 0x04 with vif 0x06 gives current heat on a heat meter and current
				// consumption on an electricity meter.
				return heat ? MBusRow.TYPE_AKTUELLE_WAERME : MBusRow.TYPE_AKTUELLER_VERBRAUCH;
			}
			// On heat meters only stored energy becomes a reference-day or month-end value; stored
			// volume stays unknown.
			if (volume && heat) {
				return MBusRow.TYPE_UNBEKANNT;
			}
			return storage == 1 ? MBusRow.TYPE_STICHTAGSWERT : MBusRow.TYPE_MONATSENDWERT_VERBRAUCH;
		}
		// Apart from energy, volume and dates, only current values (storage 0) are classified.
		if (storage != 0) {
			return MBusRow.TYPE_UNBEKANNT;
		}
		if (v >= 0x28 && v <= 0x2F) {
			return MBusRow.TYPE_LEISTUNG;
		}
		// Flow rows use the function field: 1 maximum, 2 minimum, 0 current. Function 3 has
		// already returned above.
		if (v >= 0x38 && v <= 0x3F) {
			if (function == 1) {
				return MBusRow.TYPE_MAX_DURCHFLUSS;
			}
			if (function == 2) {
				return MBusRow.TYPE_MIN_DURCHFLUSS;
			}
			return MBusRow.TYPE_AKTUELLER_DURCHFLUSS;
		}
		// Temperatures need function 0: VIF 0x58-0x5B is flow, 0x5C-0x5F return, and 0x60-0x63 the
		// difference.
		if (function == 0 && v >= 0x58 && v <= 0x5B) {
			return MBusRow.TYPE_VORLAUFTEMPERATUR;
		}
		if (function == 0 && v >= 0x5C && v <= 0x5F) {
			return MBusRow.TYPE_RUECKLAUFTEMPERATUR;
		}
		if (function == 0 && v >= 0x60 && v <= 0x63) {
			return MBusRow.TYPE_TEMPERATURDIFFERENZ;
		}
		return MBusRow.TYPE_UNBEKANNT;
	}

	/** The filter of the row's value type, or null when the row carries no known value. */
	public MBusFilter getMBusRowType(int dif, int dife, int vif, int vife) {
		int t = getValueType(dif, dife, vif, vife);
		if (t == MBusRow.TYPE_UNBEKANNT) {
			return null;
		}
		// Keeps the raw DIF, DIFE, VIF and VIFE together with the decoded type.
		return new MBusFilter(t, dif, dife, vif, vife, 0);
	}

	/** The value type of the row (MBusRow.TYPE_..., 0 unknown). */
	public int getMBusRowType(DataRow row) {
		return getValueType(row.getDIF(), row.getDIFE(), row.getVIF(), row.getVIFE());
	}

	/** The telegram getValue reads from. */
	public void setMBusData(MBusData mBusData) {
		this.mBusData = mBusData;
	}

	/** The first row of the telegram with this value type, or null. */
	public DataRow getValue(int valueType) {
		if (mBusData == null || mBusData.mBusDataList == null) {
			return null;
		}
		for (DataRow r : mBusData.mBusDataList) {
			// Each row is decoded again with this type's heat flag, so the same telegram can give
			// different rows for different meter types.
			if (getMBusRowType(r) == valueType) {
				return r;
			}
		}
		return null;
	}

	public String toString() {
		return name;
	}
}
