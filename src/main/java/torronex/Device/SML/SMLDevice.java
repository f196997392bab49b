/*
 * Device class for an SML meter that needs no device address and can be reached directly, by modem
 * or over TCP. It stores the list of values SMLReader decoded last and signals each new list with
 * CHANGE_VL. New devices go into the shared device list through createDevice.
 */
package torronex.Device.SML;

import torronex.Address;
import torronex.Device.Common.BasicDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Meter that pushes SML files (Smart Message Language, device type 33), over a serial line or
 * TCP. The values of its get-list response become SMLData.
 */
public class SMLDevice extends BasicDevice
{
  public static final int CHANGE_VL = 11;

  ArrayList<SMLData> smlDataList = new ArrayList<SMLData>();
  /**
   * Fixed at 900 in this class; nothing here changes it.
   */
  int defaultPeriod = 900;

  protected SMLDevice(Address address, BasicDevice parentDevice)
  {
    super(address, parentDevice);
    init();
    deviceType = 33;
  }

  public SMLDevice(File file, HashMap<String, String> paraMap) throws Exception
  {
    super(file, paraMap);
    init();
    deviceType = 33;
  }

  public static SMLDevice createDevice(Address address, BasicDevice parentDevice, String name)
  {
    SMLDevice d = null;
    try
    {
      // On an exception the trace is printed and null is returned, so the device is not added to
      // the list.
      d = new SMLDevice(address, parentDevice);
      d.setName(name);
      list().add(d);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return d;
  }

  @Override
  public String getDeviceTypeName()
  {
    return "SML";
  }

  @Override
  public int getMaxTimeOutErrors()
  {
    return 5;
  }

  @Override
  public boolean needDeviceAddress()
  {
    return false;
  }

  @Override
  public boolean isDirectable()
  {
    return true;
  }

  @Override
  public boolean isModemable()
  {
    return true;
  }

  @Override
  public boolean isTCPable()
  {
    return true;
  }

  /** The values of the last read; empty before the first. */
  public ArrayList<SMLData> smlData()
  {
    // Returns the live list, not a copy. After initSML it is the very list the reader passed in.
    return smlDataList;
  }

  public void initSML(ArrayList<SMLData> list)
  {
    // The list is replaced rather than refilled, so a list taken earlier from smlData keeps the
    // old values. Listeners fire after the swap.
    smlDataList = list;
    dataChanged(this, CHANGE_VL);
  }

  public int getDefaultPeriod()
  {
    return defaultPeriod;
  }
}
