/*
 * Writes the device's alert settings from its NetData into registers 1950 to 1965 and evaluates
 * the reply. The alert text fills the first fifteen registers and the alert delay fills the last
 * one. An error reply stores its code in lastError. A good CRC sets dataOK and notifies the device
 * with code 99999. The port's timeout listener is cleared afterwards.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.NetData;

public class MSL3NetDataWriter  extends MSL3BasicWriter 
{
	public MSL3NetDataWriter(MSL3Device device)
	{
		super(device, "MSL3NetDataWriter_"+device.getName());
	}

	public ModbusRequest getSequence()
	{
		NetData netData = this.device.getNetData();
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(this.device, 1950,16 );
		// The text is placed through an overload that takes a register count of 15, so it occupies
		// offsets 0 to 14.
		para.setValue(0, netData.getAlertText(),15);
		// Offset 15 is the sixteenth and last register of the request.
		para.setValue(15, netData.getAlertDelay());

		return para;
	}

	public void deviceReceive(byte data[])
	{
		// Null or replies of three bytes or fewer are reported as a checksum failure without being
		// parsed.
		if ((data != null) &&  (data.length>3))
		{
			received = true;
			try
			{
				ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(this.device, data);
				if (para.isError()) 
				{
					this.lastError = para.getErrorCode();
					this.writeErrorModbus(this,para.getErrorCode());
				}
				else
					if (para.checkCRC())
					{
						this.dataOK = true;
						this.device.dataChanged(this,99999);
						write("OK\r\n");
					}
					else writeError(this, 0, "CheckSum failed");
				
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
