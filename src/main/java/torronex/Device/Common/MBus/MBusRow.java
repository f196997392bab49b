/*
 * Describes one loggable M-Bus channel and round-trips it through pipe-separated text. toString
 * writes the value type, name, channel number and active flag, and the text constructor reads them
 * back. NAMES and UNITS are indexed by the TYPE_ numbers, so both arrays must keep their order and
 * length in step with the constants. readName and getUnit fall back for numbers outside the
 * tables, and getChannelType splits the value types into measured values and dates or markers.
 */
package torronex.Device.Common.MBus;

import torronex.Tools.MyTokenizer;

/**
 * One value channel of an M-Bus meter: the kind of value (the TYPE_ constants, numbered as the
 * database's M-Bus value types), its name, the channel number it is logged under and whether it
 * is logged.
 */
public class MBusRow {

	/* numbered as the database's MBusValueType */
	public static final int TYPE_UNBEKANNT = 0;
	public static final int TYPE_MONATSENDWERT_VERBRAUCH = 1;
	public static final int TYPE_MONATSEND_DATUM = 2;
	public static final int TYPE_RECHENWERK = 3;
	public static final int TYPE_STICHTAG = 4;
	public static final int TYPE_STICHTAGSWERT = 5;
	public static final int TYPE_MIN_DURCHFLUSS = 6;
	public static final int TYPE_MAX_DURCHFLUSS = 7;
	public static final int TYPE_AKTUELLES_DATUM = 8;
	public static final int TYPE_GERAETE_ZEIT = 9;
	public static final int TYPE_AKTUELLER_VERBRAUCH = 10;
	public static final int TYPE_AKTUELLE_WAERME = 11;
	public static final int TYPE_AKTUELLER_DURCHFLUSS = 12;
	public static final int TYPE_AKTUELLES_VOLUMEN = 13;
	public static final int TYPE_LEISTUNG = 14;
	public static final int TYPE_VORLAUFTEMPERATUR = 15;
	public static final int TYPE_RUECKLAUFTEMPERATUR = 16;
	public static final int TYPE_TEMPERATURDIFFERENZ = 17;

	/**
	 * Entry i is the name of TYPE_ value i: 18 entries for the types 0..17.
	 */
	static final String[] NAMES = {"Unbekannt", "Monatsendwert", "Monatsend-Datum", "Rechenwerk",
			"Stichtag", "Stichtagswert", "Min. Durchfluss", "Max. Durchfluss", "Datum", "Gerätezeit",
			"Verbrauch", "Wärme", "Durchfluss", "Volumen", "Leistung", "Vorlauftemperatur",
			"Rücklauftemperatur", "Temperaturdifferenz"};

	/**
	 * Unit per value type, at the same index as NAMES; dates, markers and unknown rows have an
	 * empty unit.
	 */
	static final String[] UNITS = {"", "kWh", "", "", "", "kWh", "m" + (char) 179 + "/h",
			"m" + (char) 179 + "/h", "", "", "kWh", "kWh", "m" + (char) 179 + "/h", "m" + (char) 179,
			"kW", (char) 176 + "C", (char) 176 + "C", "K"};

	private int valueType = 0;
	private String name = null;
	private int channelNr = 0;
	/**
	 * New rows are logged unless they are turned off.
	 */
	private boolean active = true;

	public MBusRow(int valueType, String name, int channelNr) {
		this.valueType = valueType;
		this.name = name;
		this.channelNr = channelNr;
	}

	/**
	 * Parses "valueType|name|channelNr|active", the format written by toString (active may be
	 * missing and is then true).
	 */
	public MBusRow(String text) {
		// Fields are taken by position: 0 value type, 1 name, 2 channel number, 3 active.
		MyTokenizer m = new MyTokenizer(text, "|");
		valueType = m.getInt(0);
		name = m.get(1);
		channelNr = m.getInt(2);
		// A text with only three fields, or with a null fourth field, keeps the row active; only a
		// fourth field that getBoolean reads as false turns it off.
		active = m.size() < 4 || m.get(3) == null || m.getBoolean(3);
	}

	/** The name of a value type. */
	public static String readName(int valueType) {
		if (valueType >= 0 && valueType < NAMES.length) {
			return NAMES[valueType];
		}
		// Negative numbers and numbers past the table get the name of type 0.
		return NAMES[0];
	}

	public int getMBusValueType() {
		return valueType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getChannelNr() {
		return channelNr;
	}

	public void setChannelNr(int channelNr) {
		this.channelNr = channelNr;
	}

	/** 0 for values that are counted or measured, 1 for dates and numbers. */
	public int getChannelType() {
		// Dates, the device time, the Rechenwerk marker and unknown rows give 1. All counted or
		// measured values, including reference-day and month-end values, give 0.
		switch (valueType) {
		case TYPE_AKTUELLES_DATUM:
		case TYPE_GERAETE_ZEIT:
		case TYPE_MONATSEND_DATUM:
		case TYPE_STICHTAG:
		case TYPE_RECHENWERK:
		case TYPE_UNBEKANNT:
			return 1;
		default:
			return 0;
		}
	}

	public String getUnit() {
		if (valueType >= 0 && valueType < UNITS.length) {
			return UNITS[valueType];
		}
		return "";
	}

	@Override
	public String toString() {
		// The field order must match the text constructor, and the name must not contain "|" for
		// the text to parse back into the same fields.
		return valueType + "|" + name + "|" + channelNr + "|" + active;
	}
}
