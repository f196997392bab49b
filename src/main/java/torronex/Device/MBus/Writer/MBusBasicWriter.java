/*
 * Builds M-Bus request frames for a device, sends them through that device and tracks whether the
 * write was acknowledged. A subclass supplies the payload through getSequence. startWriting sends
 * it with an MBusWriteEndFinder built from the device's start, max and data timeouts. The
 * inherited received flag, set by the subclass's reply handling, decides whether code 9999 is
 * reported afterwards. Frames are either short (0x10 … 0x16) or long (0x68 L L 0x68 … 0x16), and
 * both end in a one-byte additive checksum before the stop byte.
 */
package torronex.Device.MBus.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.Device.Common.BitTool;
import torronex.Device.MBus.MBusDevice;
import torronex.EndFinder;

import java.io.FileOutputStream;

public abstract class MBusBasicWriter extends BasicWriter {

  protected MBusDevice device = null;
  protected int count = 0;
  protected int length = 0;
  /**
   * Counts port timeouts; onPortTimeOut retries only while this is below 2, so there is at most
   * one retry.
   */
  protected int tryCount = 0;
  protected char deviceAddress = 0;
  /**
   * Subclasses compare the first reply byte against this value to accept a write as acknowledged.
   */
  public static final int WRITE_OK = 0xE5;

  /**
   * Constructor
   * @param device device
   * @param name name
   */
  public MBusBasicWriter(MBusDevice device, String name) {
    super(device, name);
    // The device must be assigned before getEndFinder runs, because getEndFinder reads the
    // device's timeouts.
    this.device = device;
    deviceAddress = device.getDeviceAddressAsChar();
    setEndFinder(getEndFinder());
  }

  /*
   * Send the sequence and wait for response.
   */
  public void startWriting() {
    try {
      write("Send sequence. Wait...(max " +
          (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
     // getEndFinder builds a new instance on each call, so the finder passed here is separate from
     // the one used for the timeout message above.
     device.send(getSequence(), getEndFinder());
	} catch (Exception e) {
			   write("Error:" + e.getMessage() + "\r\n");
			   e.printStackTrace();

	} finally{
	  // This runs even after an exception, so a failed send without an acknowledgement also
	  // reports 9999.
	  if(!received){
		device.dataChanged(this, 9999);
	  }
	}
  }

  public void onPortTimeOut() {
    writeError(this, 0, "timeout");
    // On the first timeout tryCount becomes 1 and run() is called again; on the second it becomes
    // 2 and the writer stops.
    ++tryCount;
    if (tryCount < 2) {
      run();
    }
    else {
      stopIt();
    }
  }

  /**
   * writeFile
   * @param fileName String
   * @param d byte[]
   */
  public void writeFile(String fileName, byte[] d) {
    try {
      FileOutputStream file = new FileOutputStream(fileName);
      file.write(d);
      file.close();
    }catch (Exception e) {
      e.printStackTrace();
    }
  }

  public abstract byte[] getSequence();

  /**
   * getEndFinder
   * @return EndFinder
   */
 public EndFinder getEndFinder() {
    return new MBusWriteEndFinder(this,device.getStartTimeOut(),device.getMaxTimeOut(),device.getDataTimeOut());
  }

  /**
	 * Get the sequence for a request telegram
	 * @param sequence char[]
	 * @return byte[]
	 */
	public byte[] getShortRequest(char[] sequence) {
	  byte[] r = BitTool.toBytes(sequence);
	  byte[] data = new byte[sequence.length + 3];

	  data[0] = (byte)0x10;
	  System.arraycopy(r, 0, data, 1, r.length);
	  // The checksum is computed while the last two slots are still zero, and getCRCShort sums
	  // only indices 1 to length-3, so the start byte is excluded; for example
	  // {0x10,0x40,0x05,_,0x16} gives 0x45.
	  byte[] crc = this.getCRCShort(data);
	  System.arraycopy(crc, 0, data, data.length - 2, 1);
      byte[] e = new byte[1];
      e[0] = (byte)0x16;
	  System.arraycopy(e, 0, data,  data.length -1, 1);
	  return data;
	}

  /**
	 * Get the sequence for a request telegram
	 * @param cField
     * @param aField
	 * @param sequence char[]
	 * @return byte[]
	 */
	public byte[] getLongRequest(int cField,int aField,int ciField,char[] sequence) {
	  byte[] seq = BitTool.toBytes(sequence);
	  // The layout is 0x68, L, L, 0x68, C, A, CI, payload, checksum, 0x16, so nine bytes surround
	  // the payload. L counts C, A and CI plus the payload.
	  byte[] data = new byte[sequence.length + 9];
	  byte[] b = new byte[7];
	  b[0] = 0x68;
	  b[1] = BitTool.convertToByte(sequence.length + 3);
	  b[2] = b[1];
	  b[3] = 0x68;

	  b[4] = BitTool.convertToByte(cField);
      b[5] = BitTool.convertToByte(aField);
      b[6] = BitTool.convertToByte(ciField);

      System.arraycopy(b, 0, data, 0, b.length);
	  System.arraycopy(seq, 0, data, 7, seq.length);
	  // For example, C 0x53, A 0x01, CI 0x51 and payload {0x01,0x7A,0x05} sum to 0x125, which is
	  // stored as 0x25.
	  byte[] crc = this.getCRC(data);
	  System.arraycopy(crc, 0, data, data.length - 2, 1);
      byte[] e = new byte[1];
      e[0] = (byte)0x16;
      System.arraycopy(e, 0, data,  data.length -1, 1);
	  return data;
	}

  public synchronized byte[] getCRCShort(byte[] data) {
    byte[] r = data;
    byte[] b = new byte[1];
    b[0] = 0;
    for (int i = 1; i < r.length - 2; ++i) {
      b[0] = (byte) (b[0] + r[i]);
    }
    return b;
  }

  /**
   * Adds bytes from index 4 up to length-3 with wrap-around modulo 256, which skips the four
   * header bytes and the trailing checksum and stop slots.
   */
  public synchronized byte[] getCRC(byte[] data) {
    byte[] r = data;
    byte[] b = new byte[1];
    b[0] = 0;
    for (int i = 4; i < r.length - 2; ++i) {
      b[0] = (byte) (b[0] + r[i]);
    }
    return b;
  }


  public synchronized static byte convertToByte(short v) {
    byte b = 0;
    b = (byte) (v & 0xff);
    return b;
  }

  /**
   * Splits the value little-endian: 0x1234 gives {0x34, 0x12}.
   */
  public synchronized static byte[] getBytes(short v) {
    byte[] b = new byte[2];
    b[0] = (byte) (v & 0xff);
    b[1] = (byte) (v >> 8 & 0xff);
    return b;
  }

}
