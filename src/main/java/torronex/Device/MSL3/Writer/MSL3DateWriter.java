/*
 * Writes the device's time into two registers starting at 300 and checks the reply the same way as
 * the other writers. Only a non-error reply with a matching CRC sets dataOK and triggers
 * dataChanged.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DateWriter extends MSL3BasicWriter
{
	
	public MSL3DateWriter(MSL3Device device)
	{
		super(device, "MSL3DateWriter_" + device.getName());

	}

	@Override
	public ModbusRequest getSequence()
	{
		// The time value takes two registers, and setTime fills both, starting at index 0.
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 300, 2);
		para.setTime(0, device.getTime());
		return para;
	}
	@Override
	public void deviceReceive(byte[] data)
	{
		// A null reply or one of 3 bytes or fewer is treated as a checksum failure, and the
		// timeout listener is still detached afterwards.
		if (data != null && data.length > 3)
		{
			received = true;
			try
			{
				ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
				if(para.isError())
                {
                	lastError = para.getErrorCode();
                	writeErrorModbus(this, para.getErrorCode());
                }
				else
				{
					if (para.checkCRC())
					{
						dataOK = true;
						device.dataChanged(this, 99999);
						write("OK\r\n");
					}
					else
					{
						writeError(this, 0, "CheckSum failed\r\n");
					}
				}
			}
			catch (Exception ex)
			{
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		}
		else
		{
			writeError(this, 0, "CheckSum failed\r\n");
		}
		device.getPort().setTimeOutListener(null);
	}
}
