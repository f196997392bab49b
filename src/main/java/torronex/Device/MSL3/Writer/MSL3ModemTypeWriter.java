/*
 * Writes the modem type taken from the device info into the single register 382 and evaluates the
 * reply. An error reply stores its code in lastError and reports it. A good CRC sets dataOK,
 * notifies the device with code 99999 and writes "OK". Any other reply reports a checksum failure.
 * The port's timeout listener is cleared after every outcome.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3ModemTypeWriter extends MSL3BasicWriter
{
	public MSL3ModemTypeWriter(MSL3Device device)
	{
		super(device, "MSL3ModemTypeWriter_" + device.getName());
	}
	public ModbusRequest getSequence()
	{
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(this.device, 382, 1);
		// The value comes from the device info object, not from a field of the device itself.
		para.setValue(0, this.device.getDeviceInfo().getModemType());
		return para;
	}

	public void deviceReceive(byte data[])
	{
		// Null or replies of three bytes or fewer are reported as a checksum failure without being
		// parsed.
		if ((data != null ) && (data.length>3))
		{
			received = true;
			try
			{
				ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(this.device, data);
				// Error replies are checked first, so their Modbus code is reported instead of a
				// CRC result.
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
					else writeError(this, 0, "CheckSum failed\r\n");

			}
			catch (Exception ex)
			{
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		}
		else
		{
			this.writeError(this, 0, "CheckSum failed");
		}
		this.device.getPort().setTimeOutListener(null);
	}
}
