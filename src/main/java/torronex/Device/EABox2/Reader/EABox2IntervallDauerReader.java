/*
 * Reads a two-register interval duration from holding register 249 and stores it with
 * setIntervallDauer. Null or short frames, echoes, exception replies and CRC mismatches each go to
 * writeError and leave dataOK untouched. received is set true on every path, including a caught
 * exception.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;

public class EABox2IntervallDauerReader extends EABox2BasicReader
{

	public EABox2IntervallDauerReader(EABox2Device device)
	{
		super(device, "EABox2IntervallDauerReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 249, 2);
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
					// Both requested registers are combined into one unsigned long from offset 0,
					// and the change code equals the start register, 249.
					device.setIntervallDauer(para.getRegisterULong(0));
					device.dataChanged(this, 249);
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
