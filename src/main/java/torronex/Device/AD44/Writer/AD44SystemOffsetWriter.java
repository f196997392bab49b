/*
 * Writes the device's system offset to register 196. After a reply with a valid CRC, it sets
 * dataOK, calls dataChanged with 196 and writes "OK". Short replies, Modbus exceptions, bad
 * checksums and parse failures each get their own error report.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44SystemOffsetWriter extends AD44BasicWriter
{

	public AD44SystemOffsetWriter(AD44Device device)
	{
		super(device, "AD44SystemOffsetWriter_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		// A single register at 196 is written with the system offset.
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(this.device, 196, 1);
		para.setValue(0, device.getSystemOffset());
		return para;
	}

	@Override
	public void deviceReceive(byte[] data)
	{
		if (data != null && data.length > 3)
		{
			// Set before parsing, so a reply that fails later still counts as received.
			received = true;
			ModbusResponseWriteMultipleRegister para;
			try
			{
				para = new ModbusResponseWriteMultipleRegister(device, data);
				if (para.isError())
				{
					lastError = para.getErrorCode();
					super.writeErrorModbus(this, para.getErrorCode());
				}
				else if (para.checkCRC())
				{
					dataOK = true;
					// The number passed matches the register written, unlike the 99999 used by
					// several other writers.
					device.dataChanged(this, 196);
					write("OK");
				}
				else
				{
					super.writeError(this, 0, "CheckSum failed\r\n");
				}
			}
			catch (Exception ex)
			{
				super.writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		}
		else
		{
			super.writeError(this, 0, "CheckSum failed\r\n");
		}
		// Cleared on every path through the method.
		device.getPort().setTimeOutListener(null);
	}
}
