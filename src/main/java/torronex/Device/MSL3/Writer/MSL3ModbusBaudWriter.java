/*
 * Writes the device's Modbus baud value into the single register 2300 and evaluates the write
 * reply. An error reply stores its code in lastError and reports it. A reply with a good CRC sets
 * dataOK, notifies the device with code 99999 and writes "OK". Any other reply reports a checksum
 * failure.
 */
package torronex.Device.MSL3.Writer;

import torronex.Debug;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3ModbusBaudWriter extends MSL3BasicWriter
{
	
	public MSL3ModbusBaudWriter(MSL3Device device)
	{
		super(device, "MSL3ModbusBaudWriter_" + device.getName());
	}
	public ModbusRequest getSequence()
	{
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(this.device, 2300, 1);
		Debug.p("Baud:"+ this.device.getBaud());
		para.setValue(0, this.device.getModbusBaud());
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
				// An exception reply is recognised before the CRC check, so its Modbus code is
				// what gets reported.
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
		// Cleared on every path, including caught exceptions.
		this.device.getPort().setTimeOutListener(null);
	}
}
