/*
 * Sets a single relay by writing one Modbus coil at 100 plus the index. It trusts the result only
 * when the echoed output value matches the requested one. On a match, deviceReceive updates the
 * device's relay flag array and current relay, sets the flag that relaisIsSet returns, and reports
 * code 24. On any other outcome, the device's relay state is left unchanged.
 */
package torronex.Device.SV9.Writer;

import torronex.Device.Common.Modbus.ModbusResponseWriteSingleCoil;
import torronex.Device.Common.Modbus.ModbusWriteSingleCoil;
import torronex.Device.SV9.SV9Device;

public class SV9SingleRelaisWriter extends SV9BasicWriter
{
	int relaisIndex = 0;
	boolean relaisValue = false;
	/**
	 * Becomes true only after the device has echoed back the requested value. relaisIsSet reads
	 * it.
	 */
	boolean realaisIsSet = false;

	public SV9SingleRelaisWriter(final SV9Device device, final int index, final boolean value)
	{
		// The index and value are part of the name passed to the superclass, so each switch
		// request gets its own name.
		super(device, "SV9SingleRelaisWriter_" + device.getName() + "_" + index + "_" + value);
		relaisIndex = index;
		relaisValue = value;
	}

	public SV9SingleRelaisWriter(final SV9Device device, final char deviceAddress, final int index, final boolean value)
	{
		super(device, "SV9SingleRelaisWriter_" + device.getName() + "_" + index + "_" + value);
		this.deviceAddress = deviceAddress;
		relaisIndex = index;
		relaisValue = value;
Thread.dumpStack();
	}

	public String getOwnerName()
	{
		return "SV9SingleRelaisWriter_" + device.getName();
	}

	public byte[] getSequence()
	{
		// Index 3 targets coil 103, which matches the coil numbering used by the multi-coil relay
		// writer starting at 100.
		ModbusWriteSingleCoil para = new ModbusWriteSingleCoil(device, 100 + relaisIndex, relaisValue);

		return para.getData();
	}

	public void deviceReceive(byte[] data)
	{
		// Set before any checks, so even an inactive writer or an empty reply counts as received.
		received = true;

		if ((active == false) ||(data == null) || (data.length <= 3))
		{
			writeError(this, 0, "set relay failed");
		}
		else
		{
			try
			{
				ModbusResponseWriteSingleCoil para = new ModbusResponseWriteSingleCoil(device, data);

				if (para.isError())
				{
					writeErrorModbus(this, para.getErrorCode());
				}
				else if (para.checkCRC())
				{
					try
					{
						// A response with a valid CRC still fails if the echoed coil state differs
						// from relaisValue.
						if (para.getOutputValue() == relaisValue)
						{
							write("OK\r\n");

							// Writes into the array returned by getRelaisFlags. An index outside
							// that array throws, and the inner catch reports it as a failed set.
							device.getRelaisFlags()[relaisIndex] = relaisValue;
							realaisIsSet = true;
							device.setCurrentRelais(relaisIndex);
							dataOK = true;
							device.dataChanged(this, 24);
						}
						else
						{
							write("Error: set value: " + relaisValue + " failed\r\n");
						}
					}
					catch (Exception e)
					{
						write("Error: set relais value: " + relaisValue + " failed\r\n");
						e.printStackTrace();
					}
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

	public boolean relaisIsSet()
	{
		return realaisIsSet;
	}
}
