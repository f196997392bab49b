/*
 * Writes the four status-input names to 32 registers starting at 284, eight registers per name,
 * and handles the device's confirmation. getSequence reads the names from the device's StatusInput
 * when the request is built, so the names current at that moment are what get sent.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.StatusInput;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44StatusInputNameWriter extends AD44BasicWriter
{

	public AD44StatusInputNameWriter(AD44Device device)
	{
		super(device, "AD44StatusInputNameWriter_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		StatusInput statusInput = device.getStatusInput();
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 284, 32);
		// Name n goes to offset n*8 with a length of 8; for example, name 2 fills offsets 16 to 23
		// of the block. getStatusName must return at least four entries.
		para.setValue(0, statusInput.getStatusName()[0], 8);
		para.setValue(8, statusInput.getStatusName()[1], 8);
		para.setValue(16, statusInput.getStatusName()[2], 8);
		para.setValue(24, statusInput.getStatusName()[3], 8);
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
				// The raw bytes are parsed first; any exception from parsing falls to the "init
				// failed" branch below.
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
		// Runs after every branch, so the timeout listener is removed even when the reply was too
		// short.
		device.getPort().setTimeOutListener(null);
	}
}
