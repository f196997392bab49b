/*
 * Reads the device's clock from two holding registers with Modbus function 3 and stores it through
 * setTime. Null or short frames, echoes, exception replies and CRC mismatches are reported through
 * writeError. received is set true on every path, including a caught exception.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;

public class EABox2DateReader extends EABox2BasicReader
{
	public EABox2DateReader(EABox2Device device)
	{
		super(device, "EABox2DateReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		// FC3
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 254, 2);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data)
	{
		device.getPort().setTimeOutListener(null);
		if ((data == null) || (data.length <= 3))
		{
			writeError(this, 0, "CheckSum failed\r\n");
		}
		else
		{
			try
			{
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);

				if (isEcho(data))
				{
					writeError(this, 0, "Error echo!\r\n");
				}
				else if (para.isError())
				{
					lastError = para.getErrorCode();
					writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
				}
				else if (para.checkCRC() == true)
				{
					// The time value is decoded from both registers starting at offset 0, and
					// listeners are then notified with change code 1.
					device.setTime(para.getRegisterTime(0));
					device.dataChanged(this, 1);
					dataOK = true;
				}
				else
				{
					writeError(this, 0, "CheckSum failed\r\n");
				}
			}
			catch (Exception ex)
			{
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		}
		received = true;
	}
}
