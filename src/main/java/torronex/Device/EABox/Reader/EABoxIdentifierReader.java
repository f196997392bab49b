/*
 * Reads the box's identifier and serial number with command byte 33. A reply longer than five
 * bytes that passes checkCRC_FW is read as two strings, which are stored on the device before
 * CHANGE_IDENTIFIER is reported. A failed check, an exception, a short reply or a null reply stops
 * the reader without setting received.
 */
package torronex.Device.EABox.Reader;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxPara;
import torronex.Device.EABox.EABoxRequest;

public class EABoxIdentifierReader
    extends EABoxBasicReader
{

  public EABoxIdentifierReader(EABoxDevice device)
  {
    super(device, "EABoxIdentifierReader_" + device.getName());
  }


  /**
   * getSequence
   *
   * @return byte[]
   */
  public byte[] getSequence()
  {
    char[] readSequence = new char[]
        {'S', deviceAddress, (char) 33};
    EABoxRequest para = new EABoxRequest(readSequence);
    return para.getData();
  }

  public void deviceReceive(byte[] data)
  {
    if (data != null && data.length > 5)
    {
      try
      {
        EABoxPara para = new EABoxPara(data);
        if (para.checkCRC_FW())
        {
          // Both strings come from fixed places in the reply, starting at 7 and 39, so any change
          // to the reply layout must be matched here.
          String id = para.getStringAbs(7,31);
          String nr = para.getStringAbs(39,8);
          device.setIdentifier(id);
          device.setSerialNr(nr);
          device.dataChanged(this, EABoxDevice.CHANGE_IDENTIFIER);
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
