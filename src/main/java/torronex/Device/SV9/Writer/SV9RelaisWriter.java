/*
 * Writes every relay flag of the device as a block of Modbus coils starting at address 100, then
 * checks the reply. getSequence packs the flags into bytes, eight per byte with flag i in bit i
 * mod 8, and puts the bytes in reverse order. deviceReceive reports a Modbus error or a CRC
 * failure, or on success reports code 24.
 */
package torronex.Device.SV9.Writer;

import torronex.Device.Common.Modbus.ModbusResponse;
import torronex.Device.Common.Modbus.ModbusWriteMultipleCoils;
import torronex.Device.SV9.SV9Device;

public class SV9RelaisWriter extends SV9BasicWriter
{
	public SV9RelaisWriter(final SV9Device device)
	{
		super(device, "SV9RelaisWriter_" + device.getName());
	}

	public SV9RelaisWriter(final SV9Device device, final char deviceAddress)
	{
		super(device, "SV9RelaisWriter_" + device.getName());
		this.deviceAddress = deviceAddress;
	}

	public String getOwnerName()
	{
		return "SV9RelaisWriter_" + device.getName();
	}

	public byte[] getSequence()
	{
		// The coil count sent equals the number of flags, so every relay is written on each call.
		int quantity = device.getRelaisFlags().length;
		byte[] status = new byte[1];

		for (int i = 0, k = 0; i < quantity; i++)
		{
			if (device.getRelaisFlags()[i] == true)
			{
				status[k] |= 1 << (i - (k * 8));
			}

			// The array grows only if more flags follow. 16 flags give exactly two bytes, and 12
			// flags give two bytes whose upper byte uses only bits 0 to 3.
			if ((((i + 1) % 8) == 0) && ((i + 1) < quantity))
			{
				k++;
				byte[] buffer = new byte[k + 1];
				System.arraycopy(status, 0, buffer, 0, status.length);
				status = buffer;
			}
		}

		byte[] d = new byte[status.length];

		for (int i = 0; i < status.length; i++)
		{
			d[i] = status[status.length - i - 1];
		}

		// The reversed byte order d is passed as coil data together with the flag count.
		ModbusWriteMultipleCoils para = new ModbusWriteMultipleCoils(device, 100,  quantity, d);

		return para.getData();
	}

	public void deviceReceive(byte[] data)
	{
		if ((data == null) || (data.length <= 3))
		{
			writeError(this, 0, "set relay failed");
		}
		else
		{
			received = true;

			try
			{
				// Only the error flag and the CRC of the generic response are checked.
				ModbusResponse para = new ModbusResponse(device, data);

				if (para.isError())
				{
					writeErrorModbus(this, para.getErrorCode());
				}
				else if (para.checkCRC())
				{
					dataOK = true;
					write("OK\r\n");
					device.dataChanged(this, 24);
				}
				else
				{
					writeError(this, 0, "set relay failed");
				}
			}
			catch (Exception ex)
			{
				writeError(this, 0, "set relay failed");
				ex.printStackTrace();
			}
		}

		device.getPort().setTimeOutListener(null);
	}
}
