/*
 * Reads two holding registers at 519 into the device's RelaisValue: the low byte of the first
 * becomes relaisPresent and the low byte of the second becomes relaisKonfig.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;
import torronex.Device.EABox2.RelaisValue;

public class EABox2RelaisKonfigReader extends EABox2BasicReader
{
	public EABox2RelaisKonfigReader(EABox2Device aDevice)

	{
		super(aDevice, "EABox2RelaisKonfigReader_" + aDevice.getName());
	}

	public ModbusRequest getSequence()
	{
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 519, 2);
		return para;
	}

	/**
	 * Clears the timeout listener first, and every reply, good or bad, ends with received set.
	 * dataOK is set before the device is notified with 519.
	 */
	public void deviceReceive(byte[] data)
	{
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 3)
		{
			try
			{
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				if (isEcho(data))
					writeError(this, 0, "Error echo!\r\n");
				else if (para.isError())
				{
					lastError = para.getErrorCode();
					writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
				}
				else if (para.checkCRC())
				{

					RelaisValue relaisValue = device.getRelaisValue();
					int value = para.getRegisterOnlyLowByte(0);
					// Caps the first value at 3, so a low byte of 5 is stored as 3; the second
					// value is stored without a cap.
					value = Math.min(value, 3);
					relaisValue.setRelaisPresent(value);
					value = para.getRegisterOnlyLowByte(1);
					relaisValue.setRelaisKonfig(value);
					dataOK = true;
					device.dataChanged(this, 519);
				}
				else
					writeError(this, 0, "CheckSum failed\r\n");
			}
			catch (Exception ex)
			{
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		}
		else
			writeError(this, 0, "CheckSum failed\r\n");

		received = true;
	}
}
