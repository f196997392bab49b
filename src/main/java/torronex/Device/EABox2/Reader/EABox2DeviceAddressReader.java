/*
 * Reads the device's Modbus address from holding register 198 and stores it on the device. The
 * single register value is turned into a string and parsed back to an int before setDeviceAddress
 * is called. An echoed reply also stops the reader through stopIt, which a plain error or a CRC
 * failure does not do.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;

public class EABox2DeviceAddressReader extends EABox2BasicReader
{
	public EABox2DeviceAddressReader(EABox2Device device)
	{
		super(device, "EABox2DeviceAddressReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 198, 1);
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
					stopIt();
				}
				else if (para.isError())
				{
					lastError = para.getErrorCode();
					writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
				}
				else if (para.checkCRC() == true)
				{
					String nr = "" + para.getRegister(0);
					int deviceAdddress = 0;
					try
					{
						// If parsing fails, the address stays 0, and that 0 is still stored and
						// signalled as changed.
						deviceAdddress = Integer.parseInt(nr);
					}
					catch (NumberFormatException ex1)
					{
						ex1.printStackTrace();
					}
					device.setDeviceAddress(deviceAdddress);
					device.dataChanged(this, 37);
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
		// The timeout listener is cleared both at entry and here, after received is set.
		device.getPort().setTimeOutListener(null);
	}
}
