/*
 * Builds a Modbus write of four registers starting at 510 from the device resistor's Steigung and
 * offset, and then handles the device's reply. getSequence supplies the request. deviceReceive
 * later receives the raw reply bytes and sorts them into Modbus exception, valid CRC or bad CRC,
 * reporting each case through the base writer.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44ResistorParaWriter extends AD44BasicWriter
{
	public AD44ResistorParaWriter(AD44Device device)
	{
		super(device, "AD44ResistorParaWriter_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(this.device, 510, 4);
		para.setValue(0, device.getResistor().getSteigung());
		// The offset starts at index 2, so each of the two values spans two registers of the
		// four-register block.
		para.setValue(2, device.getResistor().getOffset());
		return para;
	}

	@Override
	public void deviceReceive(byte[] data)
	{
		// A null reply, or one of three bytes or fewer, is not parsed and is reported as a
		// checksum failure.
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
					device.dataChanged(this, 115597);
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
		// Runs after every branch, so the port's timeout listener is removed whether the reply
		// succeeded, failed or was too short.
		device.getPort().setTimeOutListener(null);
	}
}
