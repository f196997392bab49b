/*
 * Writes the device's serial number starting at register 375 and checks the reply. getSequence
 * builds the request, and deviceReceive reports Modbus errors into lastError, or for a good CRC
 * sets dataOK, notifies the device with 99999 and writes OK.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3SerialWriter extends MSL3BasicWriter
 {
	public MSL3SerialWriter(MSL3Device device)	 
	  {
		super(device,"MSL3SerialWriter_"+device.getName());
	  }
	  

	public ModbusRequest getSequence()
	 {
	 // The third constructor argument here is getSerialNr() itself, not a register count, and no
	 // setValue follows, so the request's contents come from that constructor alone.
	 ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,375,device.getSerialNr());

	 return para;
	 }


  public void deviceReceive(byte[] data)
	{
	  // Null replies or replies of three bytes or fewer are reported as a checksum failure.
	  if (data != null && data.length > 3)
	  {
		received = true;

		try
		{
		  ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device,data);

		  if (para.isError())
		  {
			lastError = para.getErrorCode();
			writeErrorModbus(this,para.getErrorCode());
		  }

		  else
		  if (para.checkCRC())
		  {
			dataOK = true;
			device.dataChanged(this,99999);
			write("OK\r\n");
		  }
		  else
			writeError(this,0,"CheckSum failed\r\n");
		}

		catch (Exception ex)
		{
		  writeError(this, 0, "init failed\r\n");
		  	ex.printStackTrace();
		}
	  }

	  else
	  {
		writeError(this,0,"CheckSum failed");
	  }
	  // Cleared after every reply, good or bad.
	  device.getPort().setTimeOutListener(null);
	}
	  
	  
	  
}
