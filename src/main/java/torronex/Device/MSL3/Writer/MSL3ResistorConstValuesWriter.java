/*
 * Writes nine resistance values into 18 registers starting at 4153 and checks the device's reply.
 * getSequence fills two registers per value from the resistor's const-value list, and
 * deviceReceive sets dataOK and notifies the device with 4153 only for a non-error reply with a
 * good CRC.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3ResistorConstValuesWriter extends MSL3BasicWriter
 {
	public MSL3ResistorConstValuesWriter(MSL3Device device)	 
	  {
		super(device,"MSL3ResistorConstValuesWriter_"+device.getName());
	  }
	  

	public ModbusRequest getSequence()
	 {
	 ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,4153,18); // 2 Register * 9 Einheiten

	 // i steps 0, 2, ..., 16, so i/2 picks list entries 0 to 8 and each value fills registers i
	 // and i+1 of the request.
	 for (int i=0;i<18;i+=2)
	  para.setValueInt4(i,device.getResistor().resistorConstValues().get(i/2).getResistance());
	 
	 return para;
	 }


  public void deviceReceive(byte[] data)
	{
	  if (data != null && data.length > 3)
	  {
		received = true;

		try
		{
		  // A reply longer than three bytes is parsed; a Modbus error is stored in lastError and
		  // written out.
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
			device.dataChanged(this,4153);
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
	  // Runs on every path, including short replies and exceptions.
	  device.getPort().setTimeOutListener(null);
	}
}
