/*
 * Pairs an EDIS id with its unit for one load-profile channel, as a plain value holder.
 */
package torronex.Device.ABB;

/**
 * One channel of a P.01 load profile header: its EDIS id (e.g. "1.5.0") and its unit (e.g. "kW").
 */
public class ChannelEdisID
{
  String edis = null;
  String unit = null;

  public ChannelEdisID(String edis, String unit)
  {
    this.edis = edis;
    this.unit = unit;
  }

}
