/*
 * Base for request frames sent to a Modbus device. The fixed fields (device address, starting
 * address, quantity, byte count) are kept in fields and written into data when getData builds the
 * frame. For serial the frame ends with a CRC. For TCP a new array is built with a transaction
 * header and without the CRC. All requests share one static transaction counter.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BitTool;

public abstract class ModbusRequest extends ModbusPara
{
  /**
   * Written big-endian at bytes 2-3 of the frame.
   */
  int     startingAddress = 0;

  /**
   * -1 means the frame has no quantity; bytes 4-5 are then left as they are.
   */
  int     quantity        = -1;

  int     deviceAddress   = 0;

  /**
   * -1 means no byte count; byte 6 is then left as it is.
   */
  int     byteCount       = -1;

  static short transNr         = 0;

  /**
   * Has the same name as the superclass field; the constructors set both so the two agree.
   */
  boolean isModbusTCP     = false;

  /**
   * The device constructors leave data unset. The setters and getData write into data, so it must
   * be allocated before they run.
   */
  public ModbusRequest(final BasicDevice device, final int startingAddress)
  {
    super(device);
    isModbusTCP = device.isModbusTCP();
    deviceAddress = device.getDeviceAddress();
    this.startingAddress = startingAddress;
  }

  public ModbusRequest(final int deviceAddress, final int startingAddress,
      final boolean isModbusTCP)
  {
    super(isModbusTCP);

    this.isModbusTCP = isModbusTCP;
    this.deviceAddress = deviceAddress;
    this.startingAddress = startingAddress;
  }

  public ModbusRequest(final BasicDevice device)
  {
    super(device);
    isModbusTCP = device.isModbusTCP();
    deviceAddress = device.getDeviceAddress();
    startingAddress = 0;
  }

  /**
   * Updates the field and the frame bytes at once, so data must already hold at least four bytes.
   */
  public void setStartingAddress(final int startingAddress)
  {
    this.startingAddress = startingAddress;
    setSmallInt(2, startingAddress);
  }

  public void setByteCount(final int byteCount)
  {
    this.byteCount = byteCount;
    data[6] = (byte) byteCount;
  }

  /**
   * @return Returns the startingAddress.
   * @uml.property name="startingAddress"
   */
  public int getStartingAddress()
  {
    // A zero field falls back to the value stored in frame bytes 2-3.
    if (startingAddress > 0)
    {
      return startingAddress;
    } else
    {
      return readShort(2);
    }
  }

  /**
   * @return liefert die Anzahl der zu lesenden Bytes.
   * @uml.property name="byteCount"
   */
  public int getByteCount()
  {
    return byteCount;
  }

  public void setQuantity(final int quantity)
  {
    this.quantity = quantity;
    setSmallInt(4, quantity);
  }

  /**
   * @return Returns the quantity.
   */
  public int getQuantity()
  {
    // Read from frame bytes 4-5, not from the field. Frames of four bytes or fewer give 0.
    if (data.length > 4)
    {
      return readShort(4);
    }
    return 0;
  }

  @Override
  public byte[] getData()
  {
    if (isModbusTCP)
    {
      return getDataTCP();
    } else
    {
      return getDataRTU();
    }
  }

  /**
   * Refreshes the header fields, then writes the CRC of every byte except the last two into those
   * last two. The array must already include the two CRC slots.
   */
  public byte[] getDataRTU()
  {
    data[0] = (byte) deviceAddress;
    data[1] = (byte) getFunction();
    setSmallInt(2, startingAddress);

    if (quantity >= 0)
    {
      setSmallInt(4, quantity);
    }

    if (byteCount >= 0)
    {
      data[6] = (byte) byteCount;
    }

    final byte[] b = getCRC();
    System.arraycopy(b, 0, data, data.length - 2, b.length);

    return super.getData();
  }

  @Override
  public byte[] getDataTCP()
  {
    data[0] = (byte) deviceAddress;
    data[1] = (byte) getFunction();
    setSmallInt(2, startingAddress);

    if (quantity >= 0)
    {
      setSmallInt(4, quantity);
    }

    if (byteCount >= 0)
    {
      data[6] = (byte) byteCount;
    }

    // MBAP header (transaction, protocol, length) followed by the frame without CRC
    final byte[] dummy = new byte[data.length + 4];

    // Each call takes a new transaction number, so repeated calls give different headers.
    final byte[] t = getBytes(getNewTransNr());
    dummy[0] = t[0];
    dummy[1] = t[1];
    dummy[2] = 0;
    dummy[3] = 0;

    // The length field counts the unit byte and the PDU, which is the frame without its CRC.
    final byte[] b = getBytes((short) (data.length - 2));
    dummy[4] = b[0];
    dummy[5] = b[1];

    System.arraycopy(data, 0, dummy, 6, data.length - 2);

    BitTool.show(dummy);
    return dummy;
  }

  public static short getTransNr()
  {
    return transNr;
  }

  /**
   * The counter is static and shared by all requests. It increases by one and wraps from 2000 back
   * to 1, so numbers run 1..2000.
   */
  public static short getNewTransNr()
  {
    transNr++;
    if (transNr > 2000)
    {
      transNr = 1;
    }

    return transNr;
  }

  /**
   * Returns the deviceAddress.
   * 
   * @return the deviceAddress.
   * @uml.property name="deviceAdress"
   */
  public int getDeviceAddress()
  {
    return deviceAddress;
  }

  /**
   * Sets the deviceAddress.
   * 
   * @param deviceAddress
   *          the deviceAddress.
   * @uml.property name="deviceAdress"
   */
  public void setDeviceAddress(final int deviceAddress)
  {
    this.deviceAddress = deviceAddress;
  }

}
