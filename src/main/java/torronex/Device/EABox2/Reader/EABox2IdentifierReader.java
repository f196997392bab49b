/*
 * Reads a text identifier from nine holding registers starting at 199 and stores it on the device.
 * Frames are screened for length, echo, error code and CRC, in that order. An echo also stops the
 * reader through stopIt.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;

public class EABox2IdentifierReader extends EABox2BasicReader
{
	public EABox2IdentifierReader(EABox2Device device)
	{
		super(device, "EABox2IdentifierReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 199, 9);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data)
	{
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
					// The text is taken across all nine requested registers, starting at offset 0.
					String id = para.getRegisterText(0, 9);
					device.setIdentifier(id);
					device.dataChanged(this, 20);
					dataOK = true;

					device.getPort().setTimeOutListener(null);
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

		// Nothing clears the listener at entry in this reader. This call runs on every path,
		// including failures, and the call in the success branch repeats it.
		device.getPort().setTimeOutListener(null);
	}
}
