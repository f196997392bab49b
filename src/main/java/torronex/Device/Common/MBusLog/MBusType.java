/*
 * Lists the meter kinds of the logger in a shared list that is built on first use. Each type
 * builds its channel rows once in the constructor from value type numbers and names them from
 * NAMES. find looks up a type by number and findMBusRow a channel by value type; both return null
 * when nothing matches. mBusRows hands out the rows list itself, so changes made through it are
 * seen by every later caller.
 */
package torronex.Device.Common.MBusLog;

import java.util.ArrayList;

/**
 * Kind of M-Bus meter the logger reads (numbered as the logger's configuration bytes: 1 heat, 2
 * water, 3 electricity, 4 gas), with the value channels it offers and the logging period in
 * seconds.
 */
public class MBusType
{
  int                        type    = 0;

  String                     name    = null;

  /**
   * Every type starts with 900 s (15 minutes), and nothing in this class changes it.
   */
  int                        period  = 900;

  /**
   * Filled only by the constructor: one row per value type, all on channel 0.
   */
  ArrayList<MBusRow>         rows    = new ArrayList<MBusRow>();

  static ArrayList<MBusType> list    = null;

  MBusType(final int type, final String name, final int[] valueTypes)
  {
    this.type = type;
    this.name = name;
    for (final int v : valueTypes)
    {
      // The value type is also the index into NAMES, so it must lie between 0 and 10.
      rows.add(new MBusRow(v, NAMES[v], 0));
    }
  }

  static final String[] NAMES = { "Energie", "Volumen", "Menge", "Leistung",
      "Volumendurchfluss", "Mengendurchfluss", "Vorlauftemperatur", "Rücklauftemperatur",
      "Temperaturdifferenz", "Externe Temperatur", "Druck" };

  /**
   * synchronized so that concurrent first calls build the list only once.
   */
  public static synchronized ArrayList<MBusType> listMBusTypes()
  {
    if (list == null)
    {
      list = new ArrayList<MBusType>();
      list.add(new MBusType(1, "Wärmezähler", new int[] { MBusRow.TYPE_ENERGIE,
          MBusRow.TYPE_VOLUMEN, MBusRow.TYPE_LEISTUNG, MBusRow.TYPE_VOLUMEN_DURCHFLUSS,
          MBusRow.TYPE_VORLAUFTEMPERATUR, MBusRow.TYPE_RUECKLAUFTEMPERATUR,
          MBusRow.TYPE_TEMPERATURDIFFERENZ }));
      list.add(new MBusType(2, "Wasserzähler", new int[] { MBusRow.TYPE_VOLUMEN,
          MBusRow.TYPE_VOLUMEN_DURCHFLUSS }));
      list.add(new MBusType(3, "Elektrizitätszähler", new int[] { MBusRow.TYPE_ENERGIE,
          MBusRow.TYPE_LEISTUNG }));
      list.add(new MBusType(4, "Gaszähler", new int[] { MBusRow.TYPE_VOLUMEN,
          MBusRow.TYPE_VOLUMEN_DURCHFLUSS, MBusRow.TYPE_DRUCK }));
    }
    return list;
  }

  /** The type of the number, or null. */
  public static MBusType find(final int type)
  {
    for (final MBusType t : listMBusTypes())
    {
      if (t.getType() == type)
      {
        return t;
      }
    }
    // Numbers other than 1 to 4 give null, so callers must check the result.
    return null;
  }

  /** The first row with this value type, or null. */
  public MBusRow findMBusRow(final int valueType)
  {
    for (final MBusRow r : rows)
    {
      if (r.getValueType() == valueType)
      {
        return r;
      }
    }
    return null;
  }

  public int getType()
  {
    return type;
  }

  public String getName()
  {
    return name;
  }

  /** Logging period in seconds. */
  public int getPeriod()
  {
    return period;
  }

  public ArrayList<MBusRow> mBusRows()
  {
    return rows;
  }

  @Override
  public String toString()
  {
    return name;
  }
}
