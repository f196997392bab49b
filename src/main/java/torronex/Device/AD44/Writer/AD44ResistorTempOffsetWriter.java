/*
 * Writes the resistor's temperature offset to the block at register 247 with a count of 2, then
 * checks the device's answer. A reply with a valid CRC sets dataOK and calls dataChanged with 247,
 * the same number as the start register. A Modbus exception reply stores its code in lastError.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44ResistorTempOffsetWriter extends AD44BasicWriter
{
	public AD44ResistorTempOffsetWriter(AD44Device device)
	{
		super(device, "AD44ResistorTempOffsetWriter_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(this.device, 247, 2);
		para.setValue(0, device.getResistor().getTemperatureOffset());
		return para;
	}

	@Override
	public void deviceReceive(byte[] data)
	{
		if (data != null && data.length > 3)
		{
			// Set before parsing, so a reply that later fails its CRC or throws still counts as
			// received.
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
					device.dataChanged(this, 247);
				}
				else
				{
					super.writeError(this, 0, "CheckSum failed\r\n");
				}
			}
			catch (Exception ex)
			{
				// A reply that the response class cannot parse ends up here and is reported as
				// "init failed", with the stack trace printed.
				super.writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		}
		else
		{
			super.writeError(this, 0, "CheckSum failed");
		}
		// Cleared on every outcome, including the short-reply branch.
		device.getPort().setTimeOutListener(null);
	}
}
