/*
 * Writes the numeric value of the device's current state into register 381 and checks the reply. A
 * non-error reply with a matching CRC sets dataOK and passes 341 to dataChanged; any other reply
 * is logged as an error.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DeviceStateWriter extends MSL3BasicWriter
{
	
	public MSL3DeviceStateWriter(MSL3Device device)
	{
		super(device, "MSL3DeviceStateWriter_" + device.getName());

	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 381, 1);
		// The state is read from the device when the request is built, so a state change made
		// after that point is not included.
		para.setValue(0, device.getDeviceState().getValue());
		return para;
	}

	@Override
	public void deviceReceive(byte[] data)
	{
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
						// This writer passes 341 to dataChanged rather than the 99999 used by most
						// of the other writers.
						device.dataChanged(this, 341);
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
			writeError(this, 0, "CheckSum failed");
		}
		device.getPort().setTimeOutListener(null);
	}
}
