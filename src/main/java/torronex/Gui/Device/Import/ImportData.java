/*
 * Splits one ";"-separated import line into 17 trimmed column values and offers one getter per
 * column. Short lines are padded with empty text, so every getter returns a non-null string.
 */
package torronex.Gui.Device.Import;

/**
 * One row of an address/device import: the address fields, then the device type, name and
 * connection, in the column order of the ImportTableModel; a line of the import file holds
 * them separated by ";".
 */
public class ImportData {

  /**
   * Always 17 entries, one per column; after the constructor no entry is null.
   */
  String[] values = new String[17];

  public ImportData(String line) {
    // Limit -1 keeps trailing empty columns, so "a;;" gives three parts rather than one.
    String[] s = line.split(";", -1);
    for (int i = 0; i < values.length; i++) {
      // Missing columns become empty text and columns past the 17th are ignored; " Haus ;12345"
      // gives "Haus", "12345" and "" for the other 15.
      values[i] = i < s.length ? s[i].trim() : "";
    }
  }

  /** Bezeichnung */
  public String getBezeichnung() {
    return values[0];
  }

  /** PLZ */
  public String getPlz() {
    return values[1];
  }

  /** Ort */
  public String getOrt() {
    return values[2];
  }

  /** Strasse */
  public String getStrasse() {
    return values[3];
  }

  /** Nachname */
  public String getNachname() {
    return values[4];
  }

  /** Vorname */
  public String getVorname() {
    return values[5];
  }

  /** Telefon */
  public String getTelefon() {
    return values[6];
  }

  /** E-Mail */
  public String getEMail() {
    return values[7];
  }

  /** Typ */
  public String getTypeName() {
    return values[8];
  }

  /** Typ ID */
  public String getType() {
    return values[9];
  }

  /** Sub ID */
  public String getSubType() {
    return values[10];
  }

  /** Name */
  public String getName() {
    return values[11];
  }

  /** Verbindung */
  public String getVerbindung() {
    return values[12];
  }

  /** Port */
  public String getPort() {
    return values[13];
  }

  /** Anwahl */
  public String getAnwahl() {
    return values[14];
  }

  /** Adresse */
  public String getAdresse() {
    return values[15];
  }

  /** Aktiv */
  public String getAktiv() {
    return values[16];
  }
}
