/*
 * Reads the LP configuration from seven holding registers starting at 317 and passes it to the
 * device's LPConfig object in one setConfig call. The reply is screened for length, echo, error
 * code and CRC before any value is decoded.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;

public class EABox2LPConfigReader extends EABox2BasicReader
{

	public EABox2LPConfigReader(EABox2Device device)
	{
		super(device, "EABox2LPConfigReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 317, 7);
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
					// Register 0 is read as a single register, then three two-register unsigned
					// longs sit at offsets 1, 3 and 5, which fills exactly the seven registers
					// requested.
					long first = para.getRegisterULong(1);
					long last = para.getRegisterULong(3);

					device.getLPConfig().setConfig(para.getRegister(0), first, last,
							para.getRegisterULong(5));

					device.dataChanged(this, 317);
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

		// Reached on every path, including caught exceptions, whether or not dataOK was set.
		received = true;
	}
}
