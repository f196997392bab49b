/*
 * Writes 61 resistance values into 122 registers starting at 3311 and checks the device's reply.
 * getSequence fills two registers per value from the resistor's value list, and deviceReceive sets
 * dataOK and notifies the device with 3311 only for a non-error reply whose CRC passes.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3ResistorValuesWriter extends MSL3BasicWriter
 {
	public MSL3ResistorValuesWriter(MSL3Device device)	 
	  {
		super(device,"MSL3ResistorValuesWriter_"+device.getName());
	  }
	  

	public ModbusRequest getSequence()
	 {
	 ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,3311,122); // 4 Bytes pro Wert

	 // i runs 0, 2, ..., 120, so i/2 reads list entries 0 to 60 and each value fills registers i
	 // and i+1.
	 for (int i=0;i<122;i+=2)
	  {
	  para.setValueInt4(i,device.getResistor().resistorValues().get(i/2).getResistance());
	  }
	  
	 return para;
	 }


  public void deviceReceive(byte[] data)
	{
	  // Null replies or replies of three bytes or fewer are reported as a checksum failure without
	  // parsing.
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
			write("OK\r\n");
			dataOK = true;

			device.dataChanged(this,3311);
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
	  // Cleared on every path, including exceptions.
	  device.getPort().setTimeOutListener(null);
	}
}
