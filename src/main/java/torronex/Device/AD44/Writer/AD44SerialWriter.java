/*
 * Writes the device's serial number starting at register 208. Once the device confirms with a
 * valid CRC, it marks the data OK, calls dataChanged with 99999 and writes "OK" through the base
 * writer.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44SerialWriter extends AD44BasicWriter
{

	public AD44SerialWriter(AD44Device device)
	{
		super(device, "AD44SerialWriter_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		// Unlike the other writers here, no register count or setValue calls are given; the third
		// constructor argument is the serial number itself.
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 208, device.getSerialNr());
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
					device.dataChanged(this, 99999);
					// Success also emits "OK" through write, which the resistor writers do not do.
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
		// Runs after every branch, including parse failures caught above.
		device.getPort().setTimeOutListener(null);
	}
}
