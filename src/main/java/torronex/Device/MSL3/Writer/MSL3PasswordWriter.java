/*
 * Writes the device's password starting at register 1015 and evaluates the reply. The request is
 * built directly from the value getPassword returns. An error reply stores its code in lastError.
 * A good CRC sets dataOK, notifies the device with code 99999 and writes "OK". The port's timeout
 * listener is cleared after every outcome.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3PasswordWriter extends MSL3BasicWriter {
	public MSL3PasswordWriter(MSL3Device device)
	{
		super(device, "MSL3PasswordWriter_"+device.getName());
	}

	public ModbusRequest getSequence()
	{
		ModbusWriteMultipleRegisters para =new ModbusWriteMultipleRegisters(this.device, 1015, this.device.getPassword());
		
		return para;	
				
	}

	public void deviceReceive(byte data[])
	{
		// Null or replies of three bytes or fewer are reported as a checksum failure without being
		// parsed.
		if ( (data != null) && (data.length>3) )
		{
			received = true;

			try
			{
				ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(this.device, data);
				if (!para.isError() )
				{				
					if (para.checkCRC())
					{
						this.dataOK=true;
						this.device.dataChanged(this,99999);
						write("OK\r\n");
						
						
					}
					else {writeError(this, 0, "CheckSum failed\r\n");
					// Only a CRC mismatch also calls stopIt; Modbus error replies, short replies
					// and exceptions do not.
					stopIt();}
				}
				else
				{
					this.lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				}

			}
			catch (Exception ex)
			{
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		}
		else
		{
			this.writeError(this, 0, "CheckSum failed\r\n");
		}
		this.device.getPort().setTimeOutListener(null);
	}
}
