/*
 * Sends EDL command 0x13 with a channel bit mask built from device.getSynchronFlags() and a filter
 * width of 0. It reports change code 24 when the first reply byte is WRITE_OK and writes an error
 * otherwise.
 */
package torronex.Device.EDL.Writer;

import torronex.Device.EDL.EDLDevice;
import torronex.Device.EDL.EDLRequest;

public class EDLSynchronWriter extends EDLBasicWriter
{
  /**
   * EDLSynchronWriter constructor
   * 
   * @param device
   */
  public EDLSynchronWriter(EDLDevice device)
  {
    super(device, "EDLSynchronWriter_" + device.getName());
  }

  @Override
  public byte[] getSequence()
  {
    char status 	= 0;	// bit mask of the channels
    char filter 	= 0;	// width of signal filter; always 0
    for(int i = 0; i < device.getSynchronFlags().length; i++)
    {
      if(device.getSynchronFlags()[i])
      {
	// Flag i sets bit i, so flags true, false, true give mask 0b101 = 5. Flags from index 16 on
	// shift past the 16 bits of a char and are lost in the cast.
	status = (char) (status | 1 << i);
      }
    }
    char writeSequence[] = 
    {
	'S',
	deviceAddress,
	0x13,		// command 
	status,		// bit mask of the channels
	filter,		// width of signal filter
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
	  device.dataChanged(this, 24);
	  write("OK\r\n");
	}
	else
	{
	  writeError(this, 0,"set relay failed");
	}
      }
      catch(Exception ex)
      {
	writeError(this, 0,"set relay failed");
	ex.printStackTrace();
      }
      device.getPort().setTimeOutListener(null);
    }
    else 
    {
      writeError(this, 0,"set relay failed");
    }

    stopIt();
  }

}
