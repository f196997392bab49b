/*
 * Writes the device's telephone list into the registers starting at 350 as a single text with a
 * semicolon after each entry. The constructor takes the list from the device once. run sends the
 * frame built by getSequence, and deviceReceive records whether the reply was a valid write
 * confirmation. run then reports code 32 on confirmed success and 9999 whenever dataOK is still
 * false.
 */
package torronex.Device.SV9.Writer;

import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.SV9.SV9Device;

public class SV9TelephoneWriter extends SV9BasicWriter
{
	String[] telephoneList = null;
	int position = 0;

	public SV9TelephoneWriter(final SV9Device device)
	{
		super(device, "SV9TelephoneWriter_" + device.getName());
		// getSequence reads this array when it runs, not the device's list at that moment.
		telephoneList = device.telephone();
	}

	public String getOwnerName()
	{
		return "SV9TelephoneWriter_" + device.getName();
	}

	@Override
	public void run()
	{
		try
		{
			// Both flags are reset before sending, so a result left over from an earlier send
			// cannot count as success.
			received = false;
			dataOK = false;

			write("Send sequence. Wait...(max " + (getEndFinder().getMaxTimeOut() / 1000L) + "sec)\r\n");

			device.send(getSequence(), getEndFinder());

			// deviceReceive has already reported code 24 on success, so a confirmed write reports
			// 24 and then 32.
			if (received == true && dataOK == true)
			{
				device.dataChanged(this, 32);
				write("OK\r\n");
			}
		}
		catch (Exception e)
		{
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		}
		finally
		{
			device.getPort().setTimeOutListener(null);
			// This failure report covers every path where dataOK was never set, including
			// exceptions and a timeout with no reply.
			if (dataOK == false)
			{
				device.dataChanged(this, 9999);
			}
		}
	}

	public byte[] getSequence()
	{
		String text = "";

		// Every entry is followed by a semicolon, so {"a", "b"} becomes "a;b;". A null list throws
		// here, and run turns that into the 9999 report.
		for (String s : telephoneList)
		{
			text += s + ";";
		}

		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,  350, text);

		return para.getData();
	}

	public void deviceReceive(byte[] data)
	{
		// Replies of three bytes or fewer leave received and dataOK false, so run reports 9999.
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
