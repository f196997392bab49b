/*
 * Bundles one logger channel setting: address, baud rate, a bus type and one value row of that
 * type. It builds a display label and a five-byte block from these values. The second constructor
 * takes numeric codes and resolves them to objects through MBusType.
 */
package torronex.Device.Common.MBusLog;

import torronex.Device.Common.BitTool;

public class MBusConfig
{
  private int       address  = 0;

  private MBusType  mBusType = null;

  private MBusRow   mBusRow  = null;

  private int       baud     = 0;

  public MBusConfig(final MBusType mBusType, final MBusRow mBusRow,
      final int baud, final int address)
  {
    this.mBusType = mBusType;
    this.mBusRow = mBusRow;
    this.baud = baud;
    this.address = address;

  }

  /**
   * Looks up the type by its code, then the row by its value type inside that type.
   */
  public MBusConfig(final int type, final int valueType, final int baud,
      final int address)
  {
    this.mBusType = MBusType.find(type);
    mBusRow = mBusType.findMBusRow(valueType);
    this.baud = baud;
    this.address = address;
  }

  public MBusType getMBusType()
  {
    return mBusType;
  }

  public void setMBusType(final MBusType mbusType)
  {
    mBusType = mbusType;
  }

  public MBusRow getMBusRow()
  {
    return mBusRow;
  }

  public void setMBusRow(final MBusRow busRow)
  {
    mBusRow = busRow;
  }

  public int getBaud()
  {
    return baud;
  }

  public void setBaud(final int baud)
  {
    this.baud = baud;
  }

  /**
   * Example: address 5, baud 2400 gives "<5> typeName/rowName [2400 Baud]".
   */
  public String getText()
  {
    String ret = "";
    final String p = baud + " Baud";
    ret =
        "<" + address + "> " + mBusType.getName() + "/" + mBusRow.getName()
            + " [" + p + "]";
    return ret;
  }

  public int getAddress()
  {
    return address;
  }

  public void setAddress(final int address)
  {
    this.address = address;
  }

  /**
   * Layout: bytes 0-1 baud, 2 address, 3 type code, 4 value type. The (char) cast keeps only the
   * low 16 bits of baud. BitTool decides the byte order of the two baud bytes.
   */
  public byte[] getData()
  {
    byte[] b = new byte[5];
    byte[] baudA = BitTool.getBytes((char) baud);
    byte adr = BitTool.convertToByte(address);
    byte type = BitTool.convertToByte(mBusType.getType());
    byte r = BitTool.convertToByte(mBusRow.getValueType());
    b[0] = baudA[0];
    b[1] = baudA[1];
    b[2] = adr;
    b[3] = type;
    b[4] = r;

    return b;
  }
}
