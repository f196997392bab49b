/*
 * Writes the device's identifier text. getSequence builds a request with command byte 0x20 and
 * places device.getIdentifier() at position 7 through setStringAbs. deviceReceive reports change
 * code 22 on a WRITE_OK reply and writes an error otherwise.
 */
package torronex.Device.EDL.Writer;

import torronex.Device.EDL.EDLDevice;
import torronex.Device.EDL.EDLRequest;

public class EDLIdentifierWriter extends EDLBasicWriter
{
  
  /**
   * EDLIdentifierWriter constructor
   * 
   * @param device
   */
  public EDLIdentifierWriter(EDLDevice device)
  {
    super(device, "EDLIdentifierWriter_" + device.getName());
  }

  @Override
  public byte[] getSequence()
  {
    char writeSequence[] = 
    {
	'S',
	deviceAddress,
	' ',
    };
    EDLRequest para = new EDLRequest(writeSequence, 0x20);
    para.setStringAbs(7, device.getIdentifier());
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
	  device.dataChanged(this, 22);
	  write("OK\r\n");
	}
	else
	{
	  writeError(this, 0,"set text failed");
	}
      }
      catch(Exception ex)
      {
	writeError(this, 0,"set text failed");
	ex.printStackTrace();
      }
    }
    else 
    {
      // Unlike the reset and delete writers, this path reports no 9999 change and leaves the
      // port's timeout listener as it is.
      writeError(this, 0,"set text failed");
    }

    stopIt();
  }
}
