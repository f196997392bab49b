/*
 * Switches one relay by writing a single Modbus coil and confirms the device's reply. getSequence
 * builds the request from the index and value given to the constructor. deviceReceive parses the
 * response, reports a Modbus error or a CRC failure, or on success reports code 24.
 */
package torronex.Device.SV9.Writer;

import torronex.Device.Common.Modbus.ModbusResponseWriteSingleCoil;
import torronex.Device.Common.Modbus.ModbusWriteSingleCoil;
import torronex.Device.SV9.SV9Device;

public class SV9PowerCycleWriter extends SV9BasicWriter
{
	int relaisIndex = 0;
	boolean relaisValue = false;

	public SV9PowerCycleWriter(final SV9Device device, final int index, final boolean value)
	{
		super(device, "SV9PowerCycleWriter_" + device.getName());
		relaisIndex = index;
		relaisValue = value;
	}

	public SV9PowerCycleWriter(final SV9Device device, final char deviceAddress, final int index, final boolean value)
	{
		super(device, "SV9PowerCycleWriter_" + device.getName());
		// This constructor sets the inherited deviceAddress field; the other constructor leaves
		// that field at its default.
		this.deviceAddress = deviceAddress;
		relaisIndex = index;
		relaisValue = value;
	}

	public String getOwnerName()
	{
		return "SV9PowerCycleWriter_" + device.getName();
	}

	public byte[] getSequence()
	{
		// The coil address is offset by 111, so index 2 targets coil 113.
		ModbusWriteSingleCoil para = new ModbusWriteSingleCoil(device, 111 + relaisIndex, relaisValue);

		return para.getData();
	}

	public void deviceReceive(byte[] data)
	{
		// Replies of three bytes or fewer are treated as failures without being parsed.
		if ((data == null) || (data.length <= 3))
		{
			writeError(this, 0, "set relay failed");
		}
		else
		{
			received = true;

			try
			{
				ModbusResponseWriteSingleCoil para = new ModbusResponseWriteSingleCoil(device, data);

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
					writeError(this, 0, "PowerCycle failed");
				}
			}
			catch (Exception ex)
			{
				writeError(this, 0, "PowerCycle failed");
				ex.printStackTrace();
			}
		}

		// The timeout listener is cleared on every path, so no late timeout is raised after a
		// reply has been handled.
		device.getPort().setTimeOutListener(null);
	}
}
