/*
 * Sends the EDL reset command byte 0x0f. A WRITE_OK reply sets received and reports change code
 * 37, and a different or missing reply writes an error and reports 9999. After any non-empty reply
 * the port's timeout listener is cleared, and stopIt ends the exchange on every path.
 */
package torronex.Device.EDL.Writer;

import torronex.Device.EDL.EDLDevice;
import torronex.Device.EDL.EDLRequest;

/**
 * EDLResetWriter to reset the device
 *
 */
public class EDLResetWriter extends EDLBasicWriter
{
  /**
   * EDLResetWriter constructor
   * 
   * @param device
   */
  public EDLResetWriter(EDLDevice device)
  {
    super(device, "MSLResetWriter_" + device.getName());
  }

  @Override
  public byte[] getSequence()
  {
    char writeSequence[] = 
    {
	'S',
	deviceAddress,
	0x0f,			// command for reset
    };
    EDLRequest para = new EDLRequest(writeSequence);
    return para.getData();
  }
  
  @Override
  public void deviceReceive(byte[] data) 
  {
    if(data != null && data.length > 0)
    {
      try
      {
	
	if(uInt(data[0]) == EDLBasicWriter.WRITE_OK)
	{
	  received = true;
	  device.dataChanged(this, 37);
	  write("OK\r\n");
	}
	else
	{
	  writeError(this, 0,"reset failed");
	  device.dataChanged(this, 9999);
	}
      }
      catch(Exception ex)
      {
	writeError(this, 0,"reset failed");
	ex.printStackTrace();
      }
      device.getPort().setTimeOutListener(null);
    }
    else 
    {
      writeError(this, 0,"reset failed");
      device.dataChanged(this, 9999);
    }

    stopIt();
  }
}
