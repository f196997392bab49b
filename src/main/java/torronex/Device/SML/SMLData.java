/*
 * Holds one decoded SML list entry as SMLReader builds it; only getters follow the constructor.
 * meterCount is set by the reader for entries in Wh or m3.
 */
package torronex.Device.SML;

/**
 * One value of an SML get-list response: channel number (position in the list), name (OBIS),
 * unit ("" for entries without a numeric value or a known unit), value with its scaler applied.
 */
public class SMLData
{
  int channelNr = 0;
  String channelName = null;
  String unit = "";
  double value = 0;
  boolean meterCount = false;

  public SMLData(int channelNr, String channelName, String unit, double value, boolean meterCount)
  {
    this.channelNr = channelNr;
    this.channelName = channelName;
    // A null unit becomes "", so getUnit never returns null.
    this.unit = unit == null ? "" : unit;
    this.value = value;
    this.meterCount = meterCount;
  }

  public int getChannelNr()
  {
    return channelNr;
  }

  public String getChannelName()
  {
    return channelName;
  }

  public String getUnit()
  {
    return unit;
  }

  public double getValue()
  {
    return value;
  }

  public boolean isMeterCount()
  {
    return meterCount;
  }

  @Override
  public String toString()
  {
    // SMLReader writes this form as its log line, for example "1 1-0:1.8.0*255 12345.6 Wh".
    return channelNr + " " + channelName + " " + value + " " + unit;
  }
}
