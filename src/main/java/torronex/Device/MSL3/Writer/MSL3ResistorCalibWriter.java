/*
 * Writes the device's resistor-calibration setting as one value to register 4171 and checks the
 * reply. getSequence supplies the request, and deviceReceive accepts a reply only when it is not a
 * Modbus error and its CRC passes; it then sets dataOK, notifies the device with 4171 and writes
 * OK.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3ResistorCalibWriter extends MSL3BasicWriter
 {
	public MSL3ResistorCalibWriter(MSL3Device device)	 
	  {
		super(device,"MSL3ResistorCalibWriter_"+device.getName());
	  }
	  

	public ModbusRequest getSequence()
	 {
	 ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,4171,1); // write single register
	 para.setValue(0,device.isResistorCalib());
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
			// The Modbus error code is kept in lastError as well as written out.
			lastError = para.getErrorCode();
			writeErrorModbus(this,para.getErrorCode());
		  }

		  else
		  if (para.checkCRC())
		  {
			dataOK = true;
			device.dataChanged(this,4171);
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
	  // The timeout listener is cleared after every reply, good or bad.
	  device.getPort().setTimeOutListener(null);
	}
}
