/*
 * Sends a fixed raw command, not a Modbus request, whose content depends on the lock flag, and
 * waits for a one-byte acknowledgement. run sends getMySequence with this class's own end finder.
 * getMySequence picks one of two 20-byte templates, puts the device address in the first byte and
 * a Modbus CRC in the last two. deviceReceive accepts a first byte of 0xE5. A separate bitwise CRC
 * with mask 0x1021 is also provided.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.Modbus.ModbusBasic;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.MSL3.MSL3Device;
import torronex.EndFinder;

public class MSL3LockLightWriter extends MSL3BasicWriter
{

  boolean lock = false;

  public MSL3LockLightWriter(MSL3Device device, boolean lock)
  {
    super(device, "MSL3Writer_" + device.getName());
    this.lock = lock;
  }

  /**
   * Registers this writer with device.setReader, then sends the raw bytes of getMySequence. The
   * finally block clears the timeout listener and signals a data change with 9999 if no 0xE5 was
   * received.
   */
  public void run()
  {
    try
    {
      received = false;
      EndFinder endFinder = getEndFinder();
      write("Send sequence. Wait...(max " + (endFinder.getMaxTimeOut() / 1000)
          + "sec)\r\n");
      device.setReader(this);
      device.send(getMySequence(), endFinder);
    }
    catch (Exception e)
    {
      write("Error:" + e.getMessage() + "\r\n");
      e.printStackTrace();
    }
    finally
    {
      device.getPort().setTimeOutListener(null);
      if (!received)
      {
        device.dataChanged(this, 9999);
      }
    }
  }

  /**
   * Lazily creates one MSL3LockLightEndFinder and reuses it on later calls.
   */
  public EndFinder getEndFinder()
  {
    if (endFinder == null)
    {
      endFinder = new MSL3LockLightEndFinder(this);
    }
    return endFinder;
  }

  /**
   * Splits a 16-bit char high byte first, so 0x1234 gives {0x12, 0x34}.
   */
  public synchronized byte[] getBytes(char v)
  {
    byte b[] = new byte[2];
    b[1] = (byte) (v & 0xFF);
    b[0] = (byte) ((v >> 8) & 0xFF);
    return b;

  } //getBytes

  /**
   * Truncates to 16 bits first, so 0x12345 gives {0x23, 0x45}.
   */
  public synchronized byte[] getBytes(int i)
  {
    short v = (short) i;
    byte b[] = new byte[2];
    b[1] = (byte) (v & 0xFF);
    b[0] = (byte) ((v >> 8) & 0xFF);
    return b;
  } //getBytes

  /**
   * Returns null because run sends getMySequence directly.
   */
  public ModbusRequest getSequence()
  {
    return null;
  }

  /**
   * Builds the lock light command for the current lock state.
   * 
   * @return the command bytes with address and CRC filled in
   */
  public byte[] getMySequence()
  {
    char writeSequence[] = null;
    if (lock)
    {
      char seq[] =
      {
        0x01,
        0x64,
        0x4b,
        0x6d,
        0x34,
        0x71,
        0x39,
        0x30,
        0x61,
        0x71,
        0x6c,
        0x31,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0xde,
        0xe6
      };
      writeSequence = seq;
    }
    else
    {
      // This template differs from the other one only in the byte at index 11.
      char seq[] =
      {
        0x01,
        0x64,
        0x4b,
        0x6d,
        0x34,
        0x71,
        0x39,
        0x30,
        0x61,
        0x71,
        0x6c,
        0x30,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0xde,
        0xe6
      };
      writeSequence = seq;
    }
    // Overwrites the template's first byte with the device address; toBytes keeps only its low 8
    // bits.
    writeSequence[0] = (char) device.getDeviceAddress();
    // The CRC covers every byte except the last two, so the template's trailing bytes do not
    // affect it.
    char[] crcModbus = getCRC(toBytes(writeSequence));
    writeSequence[(writeSequence.length - 2)] = crcModbus[0];
    writeSequence[(writeSequence.length - 1)] = crcModbus[1];
    byte[] ret = toBytes(writeSequence);
    return ret;
  } //getMySequence()

  public byte[] toBytes(char d[])
  {
    byte b[] = new byte[d.length];
    for (int i = 0; i < d.length; i++)
    {
      b[i] = (byte) (d[i] & 0x0FF);
    }
    return b;
  }

  /**
   * Only the first byte is checked, so any reply starting with 0xE5 counts as success. dataOK is
   * not set. An empty or null reply stops the writer, while a wrong first byte only reports an
   * error.
   */
  public void deviceReceive(byte daten[])
  {
    if ((daten != null) && (daten.length > 0))
    {
      try
      {
        if (uInt(daten[0]) == 0xe5)
        {
          received = true;
          write("E5 OK\r\n");
        }
        else
        {
          writeError(this, 0, "NO E5 received\r\n");
        }
      }
      catch (Exception ex)
      {
        writeError(this, 0, "set failed");
        ex.printStackTrace();
        stopIt();
      }
      device.getPort().setTimeOutListener(null);
    }
    else
    {
      writeError(this, 0, "set failed");
      stopIt();
    }
  }

  /**
   * Runs the Modbus CRC over all but the last two bytes and returns its two values as chars, in
   * the order calculateCRC gives them.
   */
  public synchronized static char[] getCRC(byte data[])
  {
    int crc[] = null;
    crc = ModbusBasic.calculateCRC(data, 0, data.length - 2);
    byte d[] = new byte[data.length - 2];
    System.arraycopy(data, 0, d, 0, d.length);

    char[] ret = new char[2];
    ret[0] = (char) crc[0];
    ret[1] = (char) crc[1];
    return ret;
  } //getCRC

  /**
   * Runs calcCRC over the whole array and returns the 16-bit result high byte first, each byte as
   * an unsigned value.
   */
  public synchronized static char[] getCRCMSL(byte data[])
  {
    short crc = 0;
    char[] ret = new char[2];
    crc = calcCRC(data, 0, data.length);
    byte b[] = getBytes(crc);
    ret[0] = (char) BitTool.uInt(b[0]);
    ret[1] = (char) BitTool.uInt(b[1]);
    return ret;
  } //getCRCMSL

  public synchronized static byte[] getBytes(short v)
  {
    byte b[] = new byte[2];
    b[1] = (byte) (v & 0xFF);
    b[0] = (byte) ((v >> 8) & 0xFF);
    return b;
  } //getBytes

  /**
   * Bitwise CRC-16 with polynomial 0x1021 and initial value 0, fed one byte at a time through
   * updateCRC. An ArrayIndexOutOfBoundsException makes the result 0.
   */
  public synchronized static short calcCRC(byte Buffer[], int From, int Len)
  {
    short sMask = 0x1021;
    short sCRC = 0;
    int i = From;
    byte b[] = new byte[Len];
    System.arraycopy(Buffer, 0, b, 0, Len);
    try
    {
      while (i < Len)
      {
        sCRC = updateCRC(sCRC, (short) (0x0ff & Buffer[i++]), sMask);
      }
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      sCRC = 0;
    }
    return sCRC;
  } //calcCRC

  /**
   * Processes the byte MSB first. The byte is shifted into the top of 16 bits, and for each of its
   * 8 bits the CRC shifts left and is XORed with the mask when the top bits of CRC and byte
   * differ.
   */
  static short updateCRC(short sCRC, short sCh, short sMask)
  {
    sCh = (short) (sCh << 8);
    for (byte i = 0; i < 8; i++)
    {
      if (((sCRC ^ sCh) & 0x8000) != 0)
      {
        // MSB von CRC != MSB von XOR-Verkn.
        sCRC = (short) ((sCRC << 1) ^ sMask); // -> shiften und mit Maske XOR-verknuepfen
      }
      else
      {
        // MSBs sind gleich
        sCRC = (short) (sCRC << 1);
      }
      sCh = (short) (sCh << 1);
    }
    return sCRC;
  } //updateCRC

  /**
   * Reflected form of the same step: it tests the lowest bits and uses unsigned right shifts, so
   * it processes the byte LSB first.
   */
  static short updateCRCr(short sCRC, short sCh, short sMask)
  {
    for (byte i = 0; i < 8; i++)
    {
      if (((sCRC ^ sCh) & 1) != 0)
      {
        // LSB von CRC != LSB von XOR-Verkn.
        sCRC = (short) ((sCRC >>> 1) ^ sMask); // -> shiften und mit Maske XOR-verknuepfen
      }
      else
      {
        // LSBs sind gleich
        sCRC = (short) (sCRC >>> 1);
      }
      sCh = (short) (sCh >>> 1);
    }
    return sCRC;
  } //updateCRCr

}
