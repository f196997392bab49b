/*
 * Reads the interval end time from holding registers 305 and 306 and stores it with
 * setIntervallEnde. It screens replies the same way as the other register readers. Of the readers
 * in this package, it is the only one that also writes OK on success.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;

public class EABox2IntervallEndeReader extends EABox2BasicReader
{

	public EABox2IntervallEndeReader(EABox2Device device)
	{
		super(device, "EABox2IntervallEndeReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 305, 2);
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
					// The two registers are decoded as a time value from offset 0. The change code
					// 305 matches the start register, and dataOK is set before the OK message is
					// written.
					device.setIntervallEnde(para.getRegisterTime(0));
					device.dataChanged(this, 305);
					dataOK = true;
					write("OK");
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
