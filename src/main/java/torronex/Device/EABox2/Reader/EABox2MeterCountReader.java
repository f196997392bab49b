/*
 * Reads 16 holding registers from address 260 as eight two-register values and stores them as the
 * device's meter counts.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;

public class EABox2MeterCountReader extends EABox2BasicReader
{
	public EABox2MeterCountReader(EABox2Device aDevice)

	{
		super(aDevice, "EABox2MeterCountReader_" + aDevice.getName());
	}

	public ModbusRequest getSequence()
	{
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 260, 8 * 2);
		return para;
	}

	/**
	 * Clears the timeout listener before parsing. Short replies, echoes, error replies and CRC
	 * failures are only logged, and an error reply also sets lastError.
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

					// Value i starts at register i*2, so value 3 comes from registers 6 and 7.
					for (int i = 0; i < 8; i++)
						device.getMeterCount().setValue(i, para.getRegisterULong(i * 2));
					device.dataChanged(this, 260);
					dataOK = true;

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
