/*
 * Asks the box for its clock with command byte 1 and passes a checked reply to device.initTime.
 * The reply must be longer than five bytes and pass checkCRC_FW. A checksum or parsing failure
 * logs an error and stops the reader, and a short reply stops it without a message. In each failed
 * case received stays false, so startReading reports 9999.
 */
package torronex.Device.EABox.Reader;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxPara;
import torronex.Device.EABox.EABoxRequest;

public class EABoxDateReader
    extends EABoxBasicReader
{

  public EABoxDateReader(EABoxDevice device)
  {
    super(device, "EABoxReader_" + device.getName());
  }

  /**
   * getSequence
   *
   * @return byte[]
   */
  public byte[] getSequence()
  {
    char[] readSequence = new char[]{'S', deviceAddress, (char)1};
    EABoxRequest para = new EABoxRequest(readSequence);
    return para.getData();

  }

  /**
   * deviceReceive
   *
   * @param data byte[]
   */
  public void deviceReceive(byte[] data)
  {
    if (data != null && data.length > 5)
    {
      try
      {
        EABoxPara para = new EABoxPara(data);
        if (para.checkCRC_FW())
        {
          device.initTime(para);
          received = true;
          write("OK\r\n");
        }
        else
        {
          writeError(this, 0, "CheckSum failed");
          stopIt();
        }
      }
      catch (Exception ex)
      {
        writeError(this, 0, "init failed");
        ex.printStackTrace();
        stopIt();
      }
    }
    else if (data != null)
    {
      stopIt();
    }
    else
    {
      writeError(this, 0, "CheckSum failed");
      stopIt();
    }
  }
}
