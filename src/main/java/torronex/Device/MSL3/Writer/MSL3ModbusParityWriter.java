/*
 * Writes the device's Modbus parity value into the single register 2302 and evaluates the write
 * reply. An error reply stores its code in lastError and reports it. A good CRC sets dataOK,
 * notifies the device with code 99999 and writes "OK". Any other reply reports a checksum failure.
 * The port's timeout listener is cleared afterwards.
 */
package torronex.Device.MSL3.Writer;

import torronex.Debug;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3ModbusParityWriter extends MSL3BasicWriter
{
	
	public MSL3ModbusParityWriter(MSL3Device device)
	{
		// No underscore separates the prefix from the device name here, so a device named "A"
		// yields "MSL3ModbusParityWriterA".
		super(device, "MSL3ModbusParityWriter"+ device.getName());
	}
	public ModbusRequest getSequence()
	{
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(this.device, 2302, 1);
		Debug.p("Write Parity:"+ this.device.getModbusParity());
		para.setValue(0, this.device.getModbusParity());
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
				// Error replies are handled before the CRC is looked at.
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
