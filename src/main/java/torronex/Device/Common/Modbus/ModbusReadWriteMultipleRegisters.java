/*
 * Extends the write-multiple request with a read range. The base constructor gets the read start
 * as its start address and a frame size that fits the write values, and then quantity is replaced
 * by the read count. Before each frame is built, setWritePart writes the write start, the register
 * count and the byte count into bytes 6 to 10.
 */
package torronex.Device.Common.Modbus;

import torronex.Device.Common.BasicDevice;

/**
 * Read/write multiple registers (function 0x17): read start and quantity, write start and
 * quantity, byte count and the values to write; the reply carries the registers read. The setters
 * take the index of the register to write.
 */
public class ModbusReadWriteMultipleRegisters extends ModbusWriteMultipleRegisters
{

  int writeStartingAddress = 0;

  public ModbusReadWriteMultipleRegisters(final BasicDevice device,
      final int readStartingAddress, final int readQuantity,
      final int writeStartingAddress, final int writeQuantity)
  {
    // The frame is 11 header bytes (unit, function, read start and quantity, write start and
    // quantity, byte count), then 2 bytes per value and 2 CRC bytes; writeQuantity 2 gives 17.
    super(device, readStartingAddress, writeQuantity, 11, 13 + 2 * writeQuantity);
    // From here on quantity holds the read count, not the write count.
    quantity = readQuantity;
    this.writeStartingAddress = writeStartingAddress;
  }

  void setWritePart()
  {
    setSmallInt(6, writeStartingAddress);
    setSmallInt(8, registerCount);
    data[10] = (byte) (2 * registerCount);
  }

  @Override
  public byte[] getDataRTU()
  {
    // Fills bytes 6-10 before the base class builds the rest of the frame.
    setWritePart();
    return super.getDataRTU();
  }

  @Override
  public byte[] getDataTCP()
  {
    setWritePart();
    return super.getDataTCP();
  }

  public int getWriteStartingAddress()
  {
    return writeStartingAddress;
  }

  @Override
  public char getFunction()
  {
    return 0x17;
  }
}
