/*
 * Stores the device's pending parameters, one Modbus write-multiple-registers request per
 * parameter, retrying the whole list up to three times. run picks each parameter that still needs
 * storing, puts it in the shared paraData field, and sends the frame built by getSequence.
 * deviceReceive checks the reply against that same field and marks the parameter stored. When run
 * finishes it reports code 30 if everything was stored, or 9999 otherwise.
 */
package torronex.Device.SV9.Writer;

import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.SV9.ParaData;
import torronex.Device.SV9.SV9Device;

public class SV9ParaWriter extends SV9BasicWriter
{
	/**
	 * Holds the parameter currently being sent. run sets it before each send, and getSequence and
	 * deviceReceive both read it, so it must be set before either of them is called.
	 */
	ParaData paraData = null;

	public SV9ParaWriter(final SV9Device device)
	{
		super(device, "SV9ParaWriter_" + device.getName());
	}

	public String getOwnerName()
	{
		return "SV9ParaWriter_" + device.getName();
	}

	@Override
	public void run()
	{
		boolean allParaStored = false;

		try
		{
			int count = 0;

			// Because of the post-increment, passes run with count 0, 1 and 2, so there are at
			// most three passes. A pass in which nothing remains to store ends the loop early.
			while ((count++ < 3) && (allParaStored == false))
			{
				// The pass counts as complete unless some parameter is still pending after its
				// send.
				allParaStored = true;

				for (ParaData s : device.paraData())
				{
					if ((active == false) || (s.isValid() == false))
					{
						continue;
					}

					if (s.toStore() == true)
					{
						paraData = s;
						// Cleared before each send, so after the loop it reflects only the last
						// reply. If nothing needed storing, it keeps whatever value it had before.
						received = false;

						write("Send sequence Register: " + s.getRegister().getID()
							+ ". Wait...(max " + (getEndFinder().getMaxTimeOut() / 1000L) + "sec)\r\n");

						device.send(getSequence(), getEndFinder());

						// A second check after the send finds out whether deviceReceive has
						// already called setIsStored for this parameter.
						if (s.toStore() == true)
						{
							allParaStored = false;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// A thrown exception forces the failure code in the finally block, even if some
			// parameters were stored.
			allParaStored = false;
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		}
		finally
		{
			device.getPort().setTimeOutListener(null);

			if ((received == true) && (allParaStored == true))
			{
				device.dataChanged(this, 30);
				write("OK\r\n");
			}
			else
			{
				device.dataChanged(this, 9999);
			}
		}
	}

	public byte[] getSequence()
	{
		// Writes one register at the parameter's register ID, holding the parameter's value.
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, paraData.getRegister().getID(), 1);
		para.setValue(0, paraData.getValue());

		return para.getData();
	}

	public void deviceReceive(byte[] data)
	{
		if ((data == null) || (data.length <= 0))
		{
			writeError(this, 0, "save para failed");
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

					write(paraData.getName() + " OK\r\n");
					// Clears the parameter's pending state, which is what lets run's check after
					// the send count it as stored.
					paraData.setIsStored();
				}
				else
				{
					writeError(this, 0, "save para failed");
				}
			}
			catch (Exception ex)
			{
				writeError(this, 0, "save para failed");
				ex.printStackTrace();
			}
		}

		// The timeout listener is always cleared, whether the reply was empty, an error, had a bad
		// CRC or was accepted.
		device.getPort().setTimeOutListener(null);
	}
}
