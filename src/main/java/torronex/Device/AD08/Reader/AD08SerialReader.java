/*
 * Reads four holding registers starting at 208 as text and stores them as the device serial
 * number, reporting the change with code 35. A device error reply leaves its code in lastError; a
 * bad CRC or a short reply is only logged.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08SerialReader extends AD08BasicReader
{
	public AD08SerialReader(AD08Device device)
	{
		super(device,"AD08SerialReader_"+ device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 208, 4);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data)
	{
    	// The timeout listener is cleared first, so a reply of any kind ends the wait.
    	device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 3)
		{
			try
			{
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				if (para.isError())
				{
					lastError = para.getErrorCode();
					writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
				}
				else if (para.checkCRC())
				{
					// All four registers are decoded as one text.
					String nr = para.getRegisterText(0, 4);
					device.setSerialNr(nr);
					device.dataChanged(this, 35);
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
	}
}
