/*
 * Writes the device's serial number to the registers starting at 323 and confirms the reply.
 * getSequence lets the Modbus request encode whatever getSerialNr returns. deviceReceive reports a
 * Modbus error or a checksum failure. On success it sets dataOK and reports code 24.
 */
package torronex.Device.SV9.Writer;

import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.SV9.SV9Device;

public class SV9SerialWriter extends SV9BasicWriter
{
	public SV9SerialWriter(final SV9Device device)
	{
		super(device, "SV9SerialWriter_" + device.getName());
	}

	public String getOwnerName()
	{
		return "SV9SerialWriter_" + device.getName();
	}

	public byte[] getSequence()
	{
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 323, device.getSerialNr());

		return para.getData();
	}

	public void deviceReceive(byte[] data)
	{
		// Replies of three bytes or fewer are reported as a checksum failure and are not parsed.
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
