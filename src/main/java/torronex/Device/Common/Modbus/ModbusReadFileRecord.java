/*
 * Builds a read-file-record request with a single sub-request. It overrides the frame building,
 * because its layout is not a start address plus a quantity. getStartingAddress and getQuantity
 * report the record number and record length, so generic code sees the record as an address range.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;

/**
 * Read file record (function 0x14) of one sub-request: byte count 7, reference type 6, file
 * number, record number and record length (registers).
 */
public class ModbusReadFileRecord extends ModbusRequest
{

  int fileNumber = 0;

  int recordNumber = 0;

  int recordLength = 0;

  public ModbusReadFileRecord(final BasicDevice device, final int fileNumber,
      final int recordNumber, final int recordLength)
  {
    super(device);
    this.fileNumber = fileNumber;
    this.recordNumber = recordNumber;
    this.recordLength = recordLength;
    // 12 bytes: unit, function, byte count, reference type, three 2-byte fields and 2 CRC bytes.
    data = new byte[12];
  }

  @Override
  public byte[] getDataRTU()
  {
    data[0] = (byte) deviceAddress;
    data[1] = (byte) getFunction();
    // Byte count 7 is the size of the single sub-request: the reference type plus three 2-byte
    // fields.
    data[2] = 7;
    data[3] = 6;
    setSmallInt(4, fileNumber);
    setSmallInt(6, recordNumber);
    setSmallInt(8, recordLength);
    // The CRC goes into the last two bytes only after all fields are written.
    final byte[] b = getCRC();
    System.arraycopy(b, 0, data, data.length - 2, b.length);
    return data;
  }

  @Override
  public byte[] getDataTCP()
  {
    // The TCP form is built from the finished RTU frame, and toTCP drops its CRC.
    return toTCP(getDataRTU());
  }

  @Override
  public int getStartingAddress()
  {
    return recordNumber;
  }

  @Override
  public int getQuantity()
  {
    return recordLength;
  }

  public int getFileNumber()
  {
    return fileNumber;
  }

  @Override
  public char getFunction()
  {
    return 0x14;
  }
}
