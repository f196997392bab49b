/*
 * Writes the first recipient address from the device's TCP data into 100 registers starting at
 * 2908 and checks the reply. getSequence builds the request, and deviceReceive reports Modbus
 * errors into lastError, or for a good CRC sets dataOK, notifies the device with 99999 and writes
 * OK.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.TCPData;

public class MSL3TCPEmpfaengerAddress1Writer extends MSL3BasicWriter
 {
	public MSL3TCPEmpfaengerAddress1Writer(MSL3Device device)	 
	  {
		super(device,"MSL3TCPEmpfaengerAddress1Writer_"+device.getName());
	  }
	  

	public ModbusRequest getSequence()
	 {
	 TCPData tcpData = device.getTCPData();
	 
	 ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,2908,100); // write multi word
	 // The address is passed with a length of 100, the same as the register count of the request.
	 para.setValue(0,tcpData.getEmpfaengerAddress1(),100);
	  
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
