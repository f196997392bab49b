/*
 * Describes one measured value: a value-type code, a display name and a logger channel number. It
 * converts to and from the pipe-separated text "type|name|channel", and it maps the value type to
 * a unit string and a channel type.
 */
package torronex.Device.Common.MBusLog;

import torronex.Tools.MyTokenizer;

public class MBusRow
{
  /**
   * Value-type codes 0 to 10 are used by getUnit and getChannelType. Any other code falls through
   * to their defaults.
   */
  public static final int TYPE_ENERGIE               = 0;

  public static final int TYPE_VOLUMEN               = 1;

  public static final int TYPE_MENGE                 = 2;

  public static final int TYPE_LEISTUNG              = 3;

  public static final int TYPE_VOLUMEN_DURCHFLUSS    = 4;

  public static final int TYPE_MENGEN_DURCHFLUSS     = 5;

  public static final int TYPE_VORLAUFTEMPERATUR     = 6;

  public static final int TYPE_RUECKLAUFTEMPERATUR   = 7;

  public static final int TYPE_TEMPERATURDIFFERENZ   = 8;

  public static final int TYPE_EXTERNE_TEMPERATUR    = 9;

  public static final int TYPE_DRUCK                 = 10;

  private int             valueType                  = 0;

  private String          name                       = null;

  private int             channelNr                  = 0;

  public MBusRow(final int valueType, final String name, final int channelNr)
  {
    this.valueType = valueType;
    this.channelNr = channelNr;
    this.name = name;
  }

  /**
   * Inverse of toString: the token order must be value type, name, channel.
   */
  public MBusRow(final String text)
  {
    final MyTokenizer m = new MyTokenizer(text, "|");
    valueType = m.getInt(0);
    name = m.get(1);
    channelNr = m.getInt(2);
  }

  public int getValueType()
  {
    return valueType;
  }

  public String getName()
  {
    return name;
  }

  public void setName(final String name)
  {
    this.name = name;
  }

  @Override
  public String toString()
  {
    return valueType + "|" + name + "|" + channelNr;
  }

  public int getChannelNr()
  {
    return channelNr;
  }

  public void setChannelNr(final int channelNr)
  {
    this.channelNr = channelNr;
  }

  /**
   * (char) 179 is the superscript three and (char) 176 is the degree sign, so codes 1 and 2 give
   * "m³" and codes 6 to 9 give "°C". Unknown codes keep the initial "kWh".
   */
  public String getUnit()
  {
    String ret = "kWh";

    switch (valueType)
    {
      case TYPE_ENERGIE:
        ret = "kWh";
        break;
      case TYPE_VOLUMEN:
        ret = "m" + (char) 179;
        break;
      case TYPE_MENGE:
        ret = "m" + (char) 179;
        break;
      case TYPE_LEISTUNG:
        ret = "kW";
        break;
      case TYPE_VOLUMEN_DURCHFLUSS:
        ret = "m" + (char) 179 + "/h";
        break;
      case TYPE_MENGEN_DURCHFLUSS:
        ret = "m" + (char) 179 + "/h";
        break;
      case TYPE_VORLAUFTEMPERATUR:
        ret = "" + (char) 176 + "C";
        break;
      case TYPE_RUECKLAUFTEMPERATUR:
        ret = "" + (char) 176 + "C";
        break;
      case TYPE_TEMPERATURDIFFERENZ:
        ret = "" + (char) 176 + "C";
        break;
      case TYPE_EXTERNE_TEMPERATUR:
        ret = "" + (char) 176 + "C";
        break;
      case TYPE_DRUCK:
        ret = "Bar";
        break;

    }

    return ret;
  }

  /**
   * Every defined code 0 to 10 gives 0. Only a code outside that set keeps the initial 1.
   */
  public int getChannelType()
  {
    int ret = 1;

    switch (valueType)
    {
      case TYPE_ENERGIE:
        ret = 0;
        break;
      case TYPE_VOLUMEN:
        ret = 0;
        break;
      case TYPE_MENGE:
        ret = 0;
        break;
      case TYPE_LEISTUNG:
        ret = 0;
        break;
      case TYPE_VOLUMEN_DURCHFLUSS:
        ret = 0;
        break;
      case TYPE_MENGEN_DURCHFLUSS:
        ret = 0;
        break;
      case TYPE_VORLAUFTEMPERATUR:
        ret = 0;
        break;
      case TYPE_RUECKLAUFTEMPERATUR:
        ret = 0;
        break;
      case TYPE_TEMPERATURDIFFERENZ:
        ret = 0;
        break;
      case TYPE_EXTERNE_TEMPERATUR:
        ret = 0;
        break;
      case TYPE_DRUCK:
        ret = 0;
        break;

    }

    return ret;
  }
}
