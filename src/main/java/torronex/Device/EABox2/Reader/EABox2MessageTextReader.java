/*
 * Reads 100 holding registers from address 555 as text, stores the text as the device message
 * text, and notifies the device with 555.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;

public class EABox2MessageTextReader extends EABox2BasicReader
{
	public EABox2MessageTextReader(EABox2Device aDevice)

	{
		super(aDevice, "EABox2MessageTextReader_" + aDevice.getName());
	}

	public ModbusRequest getSequence()
	{
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 555, 100);
		return para;
	}

	/**
	 * Unlike the other register readers here, an echoed request also stops this reader through
	 * stopIt(). The port timeout listener is cleared on success and again at the end of every
	 * path, after received is set.
	 */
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
					stopIt();
				}
				else if (para.isError())
				{
					lastError = para.getErrorCode();
					writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
				}
				else if (para.checkCRC())
				{
					// All 100 registers become one string.
					String text = para.getRegisterText(0, 100);
					device.setMessageText(text);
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
		device.getPort().setTimeOutListener(null);
	}
}
