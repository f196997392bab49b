/*
 * Polls eight analog channels with Modbus function 4 and stores each channel's current, average,
 * minimum and maximum value on the device. getSequence builds one input-register request, and
 * deviceReceive decodes the reply. The reply must pass a frame-length check, an echo check, an
 * error-code check and a CRC check before any device value is touched. Every reply, good or bad,
 * ends with received set true, while dataOK is set only after a clean decode.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;

public class EABox2CurrentValueReader extends EABox2BasicReader
{

	public EABox2CurrentValueReader(EABox2Device device)
	{
		super(device, "EABox2CurrentValueReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		// FC4
		ModbusReadInputRegister para = new ModbusReadInputRegister(device, 1008, 0x40);
		// The 0x40 (64) registers starting at 1008 form four blocks of 16, and each block holds
		// eight floats of two registers each.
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
					// Channel 3 traces as startIdx 6: current value at register 6, average at
					// 0x16, minimum at 0x26 and maximum at 0x36.
					for (int index = 0; index < 8; index++)
					{
						int startIdx = 2 * index;

						device.getAnalogValue().setCalcValue(index, para.getRegisterFloat(startIdx));
						device.getAnalogValue().setAvgValue(index, para.getRegisterFloat(0x10 + startIdx));
						device.getAnalogValue().setMinValue(index, para.getRegisterFloat(0x20 + startIdx));
						device.getAnalogValue().setMaxValue(index, para.getRegisterFloat(0x30 + startIdx));
					}
					// The change code passed here is the request's start register, 1008.
					device.dataChanged(this, 1008);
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
