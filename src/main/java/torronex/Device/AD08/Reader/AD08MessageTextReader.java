/*
 * Reads 100 holding registers starting at 555 as text and stores it as the device's message text.
 * deviceReceive decodes the reply; an echoed request stops the reader, and a device error code is
 * kept in lastError.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08MessageTextReader extends AD08BasicReader
{
	public AD08MessageTextReader(AD08Device device)
	{
		super(device, "AD08MessageTextReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 555, 100);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data)
	{
		if (data != null && data.length > 3)
		{
			try
			{
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				if (isEcho(data))
				{
					writeError(this, 0, "Error echo!\r\n");
					// An echoed request ends this reader instead of waiting for retries.
					stopIt();
				}
				else if (para.isError())
				{
					lastError = para.getErrorCode();
					writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
				}
				else if (para.checkCRC())
				{
					// All 100 registers are decoded as one text.
					String id = para.getRegisterText(0, 100);
					device.setMessageText(id);
					device.dataChanged(this, 555);
					dataOK = true;
					device.getPort().setTimeOutListener(null);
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
		// The timeout listener is cleared again on every path, including errors.
		device.getPort().setTimeOutListener(null);
	}
}
