/*
 * A thin static layer over PortControl. The default port and the port list come straight from it,
 * and the parity constants pass on purejavacomm's own values.
 */
package torronex;

import java.util.ArrayList;

import purejavacomm.SerialPort;

/**
 * The serial ports of the system: the first one as default, the whole list, and the parity
 * values a port takes.
 */
public class Serial {

  public static final int PARITY_NONE = SerialPort.PARITY_NONE;
  public static final int PARITY_EVEN = SerialPort.PARITY_EVEN;

  /**
   * The first serial port, or null when the system has none.
   */
  public static IPortControl getDefault() {
    return PortControl.getDefault();
  }

  public static ArrayList<IPortControl> list() {
    return PortControl.list();
  }
}
