/*
 * Switches one external relay by writing a single coil at 108 plus the relay index, and after a
 * confirmed reply records the new state in the device's relay flags. getSequence builds the coil
 * write from the index and value given to the constructor. deviceReceive checks the reply and sets
 * realaisIsSet, which callers read through relaisIsSet.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteSingleCoil;
import torronex.Device.Common.Modbus.ModbusWriteSingleCoil;
import torronex.Device.MSL3.MSL3Device;

public class MSL3SingleExternRelaisWriter extends MSL3BasicWriter
 {
  int relaisIndex = 0;
  boolean relaisValue = false;
  /**
   * Becomes true only after the device echoes the requested value.
   */
  boolean realaisIsSet = false;

  public MSL3SingleExternRelaisWriter(MSL3Device device,int relaisIndex,boolean relaisValue)
    {
	super(device,"MSL3SingleExternRelaisWriter_"+device.getName());
	this.relaisIndex = relaisIndex;
	this.relaisValue = relaisValue;
	}


  /**
   * The only difference from the other constructor is that it also stores deviceAddress in the
   * inherited field.
   */
  public MSL3SingleExternRelaisWriter(MSL3Device device,char deviceAddress,int relaisIndex,boolean relaisValue)
    {
	super(device,"MSL3SingleExternRelaisWriter_"+device.getName());
	this.deviceAddress = deviceAddress;
	this.relaisIndex = relaisIndex;
	this.relaisValue = relaisValue;
	}


	public ModbusRequest getSequence()
	 {
	 // Relay index 2 gives coil 110.
	 ModbusWriteSingleCoil para = new ModbusWriteSingleCoil(device,108+relaisIndex,relaisValue);

	 return para;
	 }


  public void deviceReceive(byte[] data)
	{
	  // Set before any check, so a rejected or ignored reply still counts as received.
	  received = true;

	  // Replies are handled only while the inherited active flag is set; otherwise they end in the
	  // relay-failure message.
	  if (active && data != null && data.length > 3)
	  {
		try
		{
		  ModbusResponseWriteSingleCoil para = new ModbusResponseWriteSingleCoil(device,data);

		  if (para.isError())
		  {
			writeErrorModbus(this,para.getErrorCode());
		  }

		  else
		  if (para.checkCRC())
		  {
		    // The echoed output value must match the request; a mismatch writes an error and
		    // leaves the flags and dataOK unchanged.
		    if (para.getOutputValue()==relaisValue)
			 {
			 dataOK = true;
			 write("OK\r\n");
			 // An index outside the flags array throws here, and the catch reports it as a relay
			 // failure.
			 device.getRelaisFlags()[relaisIndex] = relaisValue;
			 realaisIsSet = true;
			 device.dataChanged(this,99999);
			 }
			else
			  write("Error: set value: "+relaisValue+" failed\r\n");
		  }
		  else
			writeError(this,0,"set relay failed\r\n");
		}

		catch (Exception ex)
		{
		  writeError(this, 0, "set relay failed\r\n");
		  	ex.printStackTrace();
		}
	  }

	  else
	  {
		writeError(this,0,"set relay failed\r\n");
	  }
	  device.getPort().setTimeOutListener(null);
	}
	  
	  

  public boolean relaisIsSet()
    {
	return realaisIsSet;
    }
	

}
