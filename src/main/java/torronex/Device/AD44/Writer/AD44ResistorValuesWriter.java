/*
 * Sends the whole resistance table of the device's resistor in one write of 122 registers starting
 * at 388. The reply is evaluated the same way as in the other AD44 writers, and success sets
 * dataOK and notifies the device with 115597.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44ResistorValuesWriter extends AD44BasicWriter
{
	public AD44ResistorValuesWriter(AD44Device device)
	{
		super(device, "AD44ResistorValuesWriter_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 388, 122);
		// each resistance value occupies two registers
		for (int i = 0; i < 122; i += 2)
		{
			// i runs 0, 2, …, 120, so entries 0 to 60 (61 values) are read. For example, i = 120
			// puts entry 60 into offsets 120 and 121. resistorValues() must hold at least 61
			// entries.
			para.setValueInt4(i, device.getResistor().resistorValues().get(i / 2).getResistance());
		}
		return para;
	}

	@Override
	public void deviceReceive(byte[] data)
	{
		if (data != null && data.length > 3)
		{
			// Marked before parsing, so a reply that fails later still counts as received.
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
					device.dataChanged(this, 115597);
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
			super.writeError(this, 0, "CheckSum failed");
		}
		// Runs after every branch, so the timeout listener is removed whatever the reply held.
		device.getPort().setTimeOutListener(null);
	}
}
