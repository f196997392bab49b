/*
 * Writes the normally-open setting of each of the four status inputs into four consecutive
 * registers starting at 168, one register per input, and then checks the device's reply. A valid
 * CRC sets dataOK and calls dataChanged with 99999. A Modbus exception code is stored in lastError
 * and reported.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.StatusInput;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44StatusInputNormalyOpenWriter extends AD44BasicWriter
{

	public AD44StatusInputNormalyOpenWriter(AD44Device device)
	{
		super(device, "AD44StatusInputNormalyOpenWriter_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		StatusInput statusInput = device.getStatusInput();
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 168, 4);
		// Input n maps to offset n, so input 3 ends up in register 168 + 3 = 171. getNormalyOpen
		// must hold at least four values.
		para.setValue(0, statusInput.getNormalyOpen()[0]);
		para.setValue(1, statusInput.getNormalyOpen()[1]);
		para.setValue(2, statusInput.getNormalyOpen()[2]);
		para.setValue(3, statusInput.getNormalyOpen()[3]);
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
				// Any exception while parsing is caught below and reported as "init failed".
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
		// Cleared on every outcome, including the short-reply branch.
		device.getPort().setTimeOutListener(null);
	}
}
