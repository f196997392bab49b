/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Communication): the kinds
 * of M-Bus values (MBusData.getMBusType).
 */
package frontoffice.Database.Communication;

public class MBusValueType {

	public static final MBusValueType MONATSENDWERT_VERBRAUCH = new MBusValueType(1);
	public static final MBusValueType MONATSEND_DATUM = new MBusValueType(2);
	public static final MBusValueType RECHENWERK = new MBusValueType(3);
	public static final MBusValueType STICHTAG = new MBusValueType(4);
	public static final MBusValueType STICHTAGSWERT = new MBusValueType(5);
	public static final MBusValueType MIN_DURCHFLUSS = new MBusValueType(6);
	public static final MBusValueType MAX_DURCHFLUSS = new MBusValueType(7);
	public static final MBusValueType AKTUELLES_DATUM = new MBusValueType(8);
	public static final MBusValueType GERAETE_ZEIT = new MBusValueType(9);
	public static final MBusValueType AKTUELLER_VERBRAUCH = new MBusValueType(10);
	public static final MBusValueType AKTUELLE_WAERME = new MBusValueType(11);
	public static final MBusValueType AKTUELLER_DURCHFLUSS = new MBusValueType(12);
	public static final MBusValueType AKTUELLES_VOLUMEN = new MBusValueType(13);

	private final int type;

	private MBusValueType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
