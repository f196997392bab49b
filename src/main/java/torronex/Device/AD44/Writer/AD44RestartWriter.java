/*
 * Asks the device to restart by sending a user request to register 101 with two registers, both
 * set to 0x0606. The reply is handled as a write-multiple-register response. Only a reply with a
 * valid CRC sets dataOK and triggers dataChanged with 99999.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusUserRequest;

public class AD44RestartWriter extends AD44BasicWriter
{
	public AD44RestartWriter(AD44Device device)
	{
		super(device, "AD44SystemRestartWriter_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusUserRequest para = new ModbusUserRequest(device, 101, 2);
		para.setRegister(0, 0x0606);
		// Both registers carry the same word. AD44SystemResetWriter builds the same request shape
		// with 0x0101.
		para.setRegister(1, 0x0606);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data)
	{
		if (data != null && data.length > 3)
		{
			// Set as soon as enough bytes arrive, before the Modbus exception and CRC checks.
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
			super.writeError(this, 0, "CheckSum failed");
		}
		// Cleared on every path, so no timeout listener stays attached after the reply is handled.
		device.getPort().setTimeOutListener(null);
	}
}
