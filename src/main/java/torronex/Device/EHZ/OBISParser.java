/*
 * Parses an OBIS string once, in the constructor, into the medium, C, D and the next part; each
 * one is -1 when it is missing or not a number. The string is cut at '*' and then at ':', and the
 * rest is split on '.'. The getters then map these numbers to German labels.
 */
package torronex.Device.EHZ;

/**
 * Splits an OBIS code "A-B:C.D.E*F" (medium, channel, measured quantity, kind of measurement,
 * tariff, storage) and names its parts.
 */
public class OBISParser
{
  int medium = -1;
  int messGroesse = -1;
  int messart = -1;
  int tarif = -1;

  public OBISParser(String obis)
  {
    String s = obis == null ? "" : obis.trim();
    int p = s.indexOf('*');
    if (p >= 0)
    {
      // Everything from '*' on is dropped, so "1-0:1.8.1*255" continues as "1-0:1.8.1".
      s = s.substring(0, p);
    }
    p = s.indexOf(':');
    if (p >= 0)
    {
      int m = s.indexOf('-');
      // The medium is read only when a '-' comes after the first character and before ':'. In
      // "1-0:1.8.1", m is 1 and the medium becomes 1, and the 0 between '-' and ':' is discarded.
      if (m > 0 && m < p)
      {
        medium = toInt(s.substring(0, m));
      }
      s = s.substring(p + 1);
    }
    // Without ':' the whole string is split, so "1.8.0" still gives C 1, D 8 and tarif 0, while
    // the medium stays -1.
    String[] part = s.split("\\.");
    if (part.length > 0)
    {
      messGroesse = toInt(part[0]);
    }
    if (part.length > 1)
    {
      messart = toInt(part[1]);
    }
    if (part.length > 2)
    {
      tarif = toInt(part[2]);
    }
  }

  static int toInt(String s)
  {
    try
    {
      // Trims first, so a padded part such as " 8" still parses; an empty or non-numeric part
      // returns -1.
      return Integer.parseInt(s.trim());
    }
    catch (NumberFormatException e)
    {
      return -1;
    }
  }

  /** C: the measured quantity (1 = Wirkleistung Bezug, 2 = Lieferung, ...). */
  public int getMessGroesse()
  {
    return messGroesse;
  }

  /** D: the kind of measurement (8 = Zählerstand, 7 = Momentanwert, ...). */
  public int getMessart()
  {
    return messart;
  }

  public String getMessGroesseText()
  {
    switch (messGroesse)
    {
      case 1: return "Wirkleistung Bezug";
      case 2: return "Wirkleistung Lieferung";
      case 3: return "Blindleistung Bezug";
      case 4: return "Blindleistung Lieferung";
      case 13: return "Leistungsfaktor";
      case 14: return "Frequenz";
      case 15: return "Wirkleistung absolut";
      case 16: return "Wirkleistung Summe";
      case 21: return "Wirkleistung Bezug L1";
      case 31: return "Strom L1";
      case 32: return "Spannung L1";
      case 41: return "Wirkleistung Bezug L2";
      case 51: return "Strom L2";
      case 52: return "Spannung L2";
      case 61: return "Wirkleistung Bezug L3";
      case 71: return "Strom L3";
      case 72: return "Spannung L3";
      // Codes not listed here give an empty string, and so does -1 from a missing part.
      default: return "";
    }
  }

  public String getMediumText()
  {
    switch (medium)
    {
      case 0: return "Abstrakt";
      case 1: return "Elektrizität";
      case 4: return "Heizkostenverteiler";
      case 5:
      case 6: return "Wärme";
      case 7: return "Gas";
      case 8: return "Kaltwasser";
      case 9: return "Warmwasser";
      default: return "";
    }
  }

  public String getMessArtText()
  {
    switch (messart)
    {
      case 2: return "Kumuliertes Maximum";
      case 4: return "Mittelwert laufende Periode";
      case 5: return "Mittelwert letzte Periode";
      case 6: return "Maximum";
      case 7: return "Momentanwert";
      // The tariff is added only when it is above 0, so 1.8.0 reads "Zählerstand" and 1.8.1 reads
      // "Zählerstand Tarif 1".
      case 8: return tarif > 0 ? "Zählerstand Tarif " + tarif : "Zählerstand";
      default: return "";
    }
  }

  /** A meter reading (time integral, D = 8) rather than an instantaneous value. */
  public boolean isMeterCount()
  {
    return messart == 8;
  }
}
