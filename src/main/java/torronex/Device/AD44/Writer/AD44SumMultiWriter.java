/*
 * Writes the four summands and four multipliers of the analog inputs in one 32-register block
 * starting at 213, then processes the device's reply. A reply with a valid CRC sets dataOK, calls
 * dataChanged with 99999 and writes "OK".
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.AnalogInput;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44SumMultiWriter extends AD44BasicWriter
{

	public AD44SumMultiWriter(AD44Device device)
	{
		super(device, "AD44SumMultiWriter" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		AnalogInput analogInput = device.getAnalogInput();
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 213, 32);
		// Summands start at offset 0 and multipliers at offset 16, each two offsets apart. For
		// example, index 3 places its summand at offset 6 and its multiplier at offset 22. Both
		// arrays need at least four entries.
		for (int index = 0; index < 4; index++)
		{
			para.setValue(index * 2, analogInput.getSummand()[index]);
			para.setValue(16 + index * 2, analogInput.getMultiplikator()[index]);
		}
		return para;
	}

	@Override
	public void deviceReceive(byte[] data)
	{
		if (data != null && data.length > 3)
		{
			received = true;
			ModbusResponseWriteMultipleRegister para;
			try
			{
				// Parsing can throw, and that case is reported as "init failed" with the stack
				// trace printed.
				para = new ModbusResponseWriteMultipleRegister(device, data);
				if (para.isError())
				{
					lastError = para.getErrorCode();
					super.writeErrorModbus(this, para.getErrorCode());
				}
				else if (para.checkCRC())
				{
					dataOK = true;
					device.dataChanged(this, 99999);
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
		// Runs after every branch, so the timeout listener is removed whatever the reply held.
		device.getPort().setTimeOutListener(null);
	}
}
