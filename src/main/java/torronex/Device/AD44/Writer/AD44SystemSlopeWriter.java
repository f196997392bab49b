/*
 * Writes the system slope to the single register at 197, the register next to the system offset at
 * 196, with the same reply handling as AD44SystemOffsetWriter. A reply with a valid CRC sets
 * dataOK, calls dataChanged with 197 and writes "OK".
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44SystemSlopeWriter extends AD44BasicWriter
{

	public AD44SystemSlopeWriter(AD44Device device)
	{
		super(device, "AD44SystemSlopeWriter_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(this.device, 197, 1);
		// Index 0 is the only slot, since the request covers exactly one register.
		para.setValue(0, device.getSystemSlope());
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
				para = new ModbusResponseWriteMultipleRegister(device, data);
				if (para.isError())
				{
					lastError = para.getErrorCode();
					super.writeErrorModbus(this, para.getErrorCode());
				}
				else if (para.checkCRC())
				{
					dataOK = true;
					// As in the offset writer, the number passed equals the register written.
					device.dataChanged(this, 197);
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
		// Cleared on every outcome, including parse failures and short replies.
		device.getPort().setTimeOutListener(null);
	}
}
