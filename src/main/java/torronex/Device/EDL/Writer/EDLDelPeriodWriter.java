/*
 * Sends EDL command byte 7 and handles the reply. A first byte of WRITE_OK reports change code 16,
 * while a different or empty reply writes an error and reports 9999. Whenever a non-empty reply
 * arrived, the port's timeout listener is cleared before stopIt ends the exchange.
 */
package torronex.Device.EDL.Writer;

import torronex.Device.EDL.EDLDevice;
import torronex.Device.EDL.EDLRequest;

/**
 * EDLDelPeriodWriter to delete the period
 *
 */
public class EDLDelPeriodWriter extends EDLBasicWriter
{
  /**
   * EDLDelPeriodWriter constructor
   * 
   * @param device
   */
  public EDLDelPeriodWriter(EDLDevice device)
  {
    super(device, "EDLDelPeriodWriter_" + device.getName());
  }

  @Override
  public byte[] getSequence()
  {
    char writeSequence[] = 
    {
	'S',
	deviceAddress,
	7,			// command for delete the current period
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
	  device.dataChanged(this, 16);
	  write("OK\r\n");
	}
	else
	{
	  writeError(this, 0,"del period failed");
	  device.dataChanged(this, 9999);
	}
      }
      catch(Exception ex)
      {
	writeError(this, 0,"del period failed");
	ex.printStackTrace();
      }
      device.getPort().setTimeOutListener(null);
    }
    else 
    {
      writeError(this, 0,"del period failed");
      device.dataChanged(this, 9999);
    }

    stopIt();
  }
}
