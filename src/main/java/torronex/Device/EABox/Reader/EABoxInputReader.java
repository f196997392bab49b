/*
 * Reads the eight input states of the box with command byte 21. A checked reply becomes a flag
 * array through readFlags and is stored with device.setInputFlags. CHANGE_INPUT_FLAG is reported
 * only after the flags are stored and received is set. Any other reply stops the reader and leaves
 * received false.
 */
package torronex.Device.EABox.Reader;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxPara;
import torronex.Device.EABox.EABoxRequest;

public class EABoxInputReader
    extends EABoxBasicReader
{


  public EABoxInputReader(EABoxDevice device)
  {
    super(device, "EABoxInputReader_" + device.getName());
  }


  /**
   * getSequence
   *
   * @return byte[]
   */
  public byte[] getSequence()
  {
    char[] sequence = new char[] { 'S', deviceAddress, (char)21};
    EABoxRequest para = new EABoxRequest( sequence);
    return para.getData();
  }

  public void deviceReceive(byte[] data)
  {
    // The timeout listener is detached before the reply is checked, whatever the reply holds.
    device.getPort().setTimeOutListener(null);
    if (data != null && data.length > 5)
    {
      try
      {
        EABoxPara para = new EABoxPara(data);
        if (para.checkCRC_FW())
        {
            device.setInputFlags(readFlags(para));
          received = true;
          write("OK\r\n");
          device.dataChanged(this, EABoxDevice.CHANGE_FLAG_INPUT);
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

  public boolean[] readFlags(EABoxPara para)
  {
    boolean[] flags = new boolean[8];
    byte b = para.getByte(7);  // Bei Adr 7 steht die Eingangswerte
    // Bit i of reply byte 7 gives flags[i]. For 0x81, inputs 0 and 7 are set, because a negative
    // byte masked with 128 still yields 128.
    for (int i = 0; i < 8; i++)
    {
      if ( (b & (1 << i)) > 0)
      {
        flags[i] = true;
      }
      else
      {
        flags[i] = false;
      }
    }
    return flags;
  }
}
