/*
 * Holds one device kind (type code, sub type, display name) and, in one shared instance, the
 * catalogue of all kinds. getDefault builds that instance once and fills its list from a fixed
 * table. Entries made with the public constructor have no list of their own, so list() falls back
 * to the catalogue. get() searches whichever list() returns.
 */
package torronex.Device.Common;

import java.util.ArrayList;

/**
 * One kind of device the user can create (type code as in the device files' GeraeteTyp, sub
 * type, name). getDefault() is the catalogue: list() gives the entries for the "new device"
 * choice, get(type, subType) one entry.
 */
public class BasicDeviceType {

  int type = 0;
  int subType = 0;
  String name = null;
  String newText1 = "Neues";
  String newText2 = "Gerät";

  /**
   * Only the catalogue instance sets its own list; entries keep null and reach the catalogue
   * through list().
   */
  ArrayList<BasicDeviceType> list = null;
  static BasicDeviceType defaultType = null;

  /**
   * Used only for the catalogue holder, whose name stays null, so its toString gives null.
   */
  BasicDeviceType() {
  }

  public BasicDeviceType(int type, int subType, String name) {
    this.type = type;
    this.subType = subType;
    this.name = name;
  }

  /**
   * Synchronized so that concurrent first calls build only one catalogue; every later call returns
   * that same instance and list.
   */
  public static synchronized BasicDeviceType getDefault() {
    if (defaultType == null) {
      defaultType = new BasicDeviceType();
      defaultType.list = new ArrayList<BasicDeviceType>();
      // Each row is type, sub type and name, boxed as Integer and cast back below. The row order
      // is the order list() yields, and it decides which entry get() treats as a type's first.
      Object[][] types = {
          {25, 0, "MSL3"}, {25, 1, "MSL3 ohne Extern"}, {25, 4, "MSL3 M-Bus Main"},
          {25, 5, "MSL3 MRE"}, {22, 0, "Sequencer"}, {23, 0, "AD08"}, {30, 0, "AD44"},
          {34, 0, "EABox2"}, {29, 0, "ModBus"}, {15, 0, "SV9"}, {15, 1, "SV9 Typ 26"},
          {27, 0, "M-Bus"}, {5, 0, "MSL"}, {5, 1, "MSL Ereignisspeicher"},
          {5, 2, "MSL Füllstand/Wärme"}, {7, 0, "E-Box"}, {6, 0, "8EA-Box"},
          {18, 0, "MSL2"}, {18, 1, "MSL2 Ereignisspeicher"}, {9, 0, "OptoLog"},
          {1, 0, "SMS2"}, {4, 0, "ABB"}, {8, 0, "Vida"}, {10, 0, "Vida84"}, {11, 0, "GSM"},
          {12, 0, "U1600"}, {16, 0, "M-Bus Cynox"}, {17, 0, "iLon"}, {19, 0, "GSM-Modem"},
          {20, 0, "NTC-Modul"}, {20, 1, "0-10V Modul"}, {20, 2, "0-20mA Modul"},
          {21, 0, "PWM-Box"}, {24, 0, "AD08 Frako"}, {31, 0, "EDL"},
          {32, 0, "EHZ"}, {33, 0, "SML"}, {35, 0, "OPC"}, {37, 0, "BacNet"},
          {42, 0, "M-Bus Socomec"}, {43, 0, "ZEM"}};
      for (Object[] t : types) {
        defaultType.list.add(new BasicDeviceType((Integer) t[0], (Integer) t[1], (String) t[2]));
      }
    }
    return defaultType;
  }

  public ArrayList<BasicDeviceType> list() {
    // Lets any entry, not only the catalogue holder, answer list() and get().
    return list == null ? getDefault().list : list;
  }

  /** The entry of type and sub type; an unknown sub type gives the type's first entry. */
  public BasicDeviceType get(int type, int subType) {
    // Examples: get(25, 9) finds no sub type 9 and returns the {25, 0, "MSL3"} row, the first row
    // with type 25. get(99, 0) matches no type and returns null.
    BasicDeviceType first = null;
    for (BasicDeviceType t : list()) {
      if (t.getType() == type) {
        if (t.getSubType() == subType) {
          return t;
        }
        if (first == null) {
          first = t;
        }
      }
    }
    return first;
  }

  public int getType() {
    return type;
  }

  public int getSubType() {
    return subType;
  }

  public String getName() {
    return name;
  }

  public String getNewText1() {
    return newText1;
  }

  public String getNewText2() {
    return newText2;
  }

  /**
   * Gives the name, so an entry shows its name wherever it is turned into text.
   */
  public String toString() {
    return name;
  }
}
