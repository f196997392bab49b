/*
 * Writes the resistor name into 8 registers starting at 3300 and reports the outcome. getSequence
 * builds the request, and deviceReceive rejects null or too short replies, stores and reports
 * Modbus error codes, and on a good CRC sets dataOK, writes OK and notifies the device with 99999.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3ResistorNameWriter extends MSL3BasicWriter
 {
	public MSL3ResistorNameWriter(MSL3Device device)	 
	  {
		super(device,"MSL3ResistorNameWriter_"+device.getName());
	  }
	  

	public ModbusRequest getSequence()
	 {
	 ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,3300,8); // write multi-registers
	  // The name is passed to setValue with a length of 8, the same as the register count of the
	  // request.
	  para.setValue(0,device.getResistor().getName(),8);
	 return para;
	 }


  public void deviceReceive(byte[] data)
	{
	  // Replies of three bytes or fewer, or null, are reported as a checksum failure.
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
			write("OK\r\n");
			device.dataChanged(this,99999);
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
		writeError(this,0,"CheckSum failed\r\n");
	  }
	  // Cleared after every reply, good or bad.
	  device.getPort().setTimeOutListener(null);
	}
}
