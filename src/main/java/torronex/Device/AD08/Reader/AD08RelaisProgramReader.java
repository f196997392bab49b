/*
 * Reads the relais on/off states from eight holding registers starting at 506 and sets them on the
 * device's input and output relais programs. deviceReceive checks for an echo, a device error and
 * a valid CRC before changing anything. It then announces the change with code 506.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.RelaisProgram;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08RelaisProgramReader extends AD08BasicReader
{
	public AD08RelaisProgramReader(AD08Device device)
	{
		super(device, "AD08RelaisProgramReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 506, 8);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data)
	{
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 3)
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
				else if (para.checkCRC())
				{
					int b = 0;
					for (RelaisProgram p : device.relaisProgramIn())
					{
						// Only the low byte of each register is used; each input program picks the
						// register at its own relais index.
						b = para.getRegisterOnlyLowByte(p.getRelaisIndex());
						p.setOn(b);
					}
					// output relais follow the four input registers
					for (RelaisProgram p : device.relaisProgramOut())
					{
						b = para.getRegisterOnlyLowByte(p.getRelaisIndex() +4);
						p.setOn(b);
					}
					// Listeners are told once, after every program has been updated.
					device.dataChanged(this, 506);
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
