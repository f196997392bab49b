/*
 * Writes two resistor parameters, getSteigung and getOffset, into registers 3308 and 3309 and
 * checks the device's acknowledgement. getSequence logs the raw values, converts them to int and
 * fills the request; deviceReceive sets dataOK and notifies the device with 3308 only for a
 * non-error reply whose CRC passes.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

import frontoffice.Database.Debug;

public class MSL3ResistorParaWriter extends MSL3BasicWriter
 {
	public MSL3ResistorParaWriter(MSL3Device device)	 
	  {
		super(device,"MSL3ResistorParaWriter_"+device.getName());
	  }
	  

	public ModbusRequest getSequence()
	 {
	 ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,3308,2); // write two words
	 // Logs the values before conversion, so what the casts below drop can be compared in the
	 // debug output.
	 Debug.println("device.getResistor().getSteigung():"+device.getResistor().getSteigung()+" Offset:"+device.getResistor().getOffset());
	 
	 // Each cast drops any fraction toward zero, so 12.7 is sent as 12 and -0.4 as 0.
	 para.setValue(0,(int)device.getResistor().getSteigung());
	 para.setValue(1,(int)device.getResistor().getOffset());
	 
	 // Prints the encoded request bytes for debugging.
	 BitTool.show(para.getData());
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
			write("OK\r\n"); dataOK = true;
			device.dataChanged(this,3308);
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
