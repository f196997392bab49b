/*
 * Writes the resistor's temperature offset, scaled to hundredths, into register 3310 and checks
 * the reply. getSequence does the scaling; deviceReceive reports Modbus errors and stores them in
 * lastError, and for a good CRC writes OK, sets dataOK and notifies the device with 3310.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

import java.math.BigDecimal;

public class MSL3ResistorTempOffsetWriter extends MSL3BasicWriter
 {
	public MSL3ResistorTempOffsetWriter(MSL3Device device)	 
	  {
		super(device,"MSL3ResistorTempOffsetWriter_"+device.getName());
	  }
	  

	public ModbusRequest getSequence()
	 {
	 ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,3310,1); // write single values

	 // The offset is scaled by 100 in BigDecimal and truncated by intValue, so 1.25 becomes 125
	 // and 0.123 becomes 12. Scaling in BigDecimal keeps 0.29 at 29, where the double product
	 // 28.999999999999996 would truncate to 28.
	 para.setValue(0,BigDecimal.valueOf(device.getResistor().getTemperatureOffset()).multiply(BigDecimal.valueOf(100)).intValue());
	  
	 return para;
	 }


  public void deviceReceive(byte[] data)
	{
	  // Replies of three bytes or fewer, or null, go to the checksum-failure message.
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
			device.dataChanged(this,3310);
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
