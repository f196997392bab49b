/*
 * Changes an EDL device's address: getSequence frames the current and the new address into one
 * request, and deviceReceive reads the reply. Only a first reply byte equal to WRITE_OK stores the
 * new address on the device and reports change code 23, and every path ends in stopIt.
 */
package torronex.Device.EDL.Writer;

import torronex.Device.EDL.EDLDevice;
import torronex.Device.EDL.EDLRequest;

public class EDLAddressWriter extends EDLBasicWriter
{
  char newAddress = 0;
  
  /**
   * EDLAddressWriter constructor
   * 
   * @param device
   * @param address
   */
  public EDLAddressWriter(EDLDevice device, char address)
  {
    super(device, "EDLAddressWriter_" + device.getName());
    this.newAddress = address;
  }

  @Override
  public byte[] getSequence()
  {
    char writeSequence[] = 
    {
      'S',
      deviceAddress,
      '#',
      newAddress	// new device address to set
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
	  // Stored only after the acknowledge, so a refused, empty or failing reply leaves the old
	  // address in place.
	  device.setDeviceAddress(newAddress);
	  write("OK\r\n");
	  device.dataChanged(this, 23);
	}
	else
	{
	  writeError(this, 0,"set address failed");
	}
      }
      catch(Exception ex)
      {
	writeError(this, 0,"set address failed");
	ex.printStackTrace();
      }
      device.getPort().setTimeOutListener(null);
    }
    else 
    {
      writeError(this, 0,"set address failed");
    }

    stopIt();
  }

}
