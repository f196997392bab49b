/*
 * Writes the device's getStateStg value into holding register 365 and confirms the reply.
 * getSequence builds a one-register write. deviceReceive reports a Modbus error or a checksum
 * failure. On success it sets dataOK and reports code 24.
 */
package torronex.Device.SV9.Writer;

import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.SV9.SV9Device;

public class SV9StatusStgWriter extends SV9BasicWriter
{
	char newAddress = 0;

	public SV9StatusStgWriter(final SV9Device device)
	{
		super(device, "SV9StatusStgWriter_" + device.getName());
	}

	public String getOwnerName()
	{
		return "SV9StausStgWriter_" + device.getName();
	}

	public byte[] getSequence()
	{
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 365, 1);
		// Only the value returned by getStateStg is sent, in the single register at index 0.
		para.setValue(0, device.getStateStg());

		return para.getData();
	}

	public void deviceReceive(byte[] data)
	{
		// Replies of three bytes or fewer are reported as a checksum failure and are never parsed.
		if ((data == null) || (data.length <= 3))
		{
			writeError(this, 0, "CheckSum failed");
		}
		else
		{
			received = true;

			try
			{
				ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);

				if (para.isError())
				{
					writeErrorModbus(this, para.getErrorCode());
				}
				else if (para.checkCRC())
				{
					dataOK = true;
					device.dataChanged(this, 24);
					write("OK");
				}
				else
				{
					writeError(this, 0, "CheckSum failed");
				}
			}
			catch (Exception ex)
			{
				writeError(this, 0, "init failed");
				ex.printStackTrace();
			}
		}

		device.getPort().setTimeOutListener(null);
	}
}
