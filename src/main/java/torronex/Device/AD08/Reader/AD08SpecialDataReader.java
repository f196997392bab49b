/*
 * Sends special request 17 and shows the reply on the device as a single line of id, state and
 * text. Replies are ignored while the reader is inactive. Device errors go to writeErrorModbus
 * with their code kept in lastError.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseSpecial;
import torronex.Device.Common.Modbus.ModbusSpecialRequest;

public class AD08SpecialDataReader extends AD08BasicReader
{
	public AD08SpecialDataReader(AD08Device device)
	{
		super(device, "AD08SpecialDataReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusSpecialRequest para = new ModbusSpecialRequest(device, 17);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data)
	{
		// Late replies after the reader stopped change nothing, not even `received`.
		if (!active)
			return;
    	device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 3)
		{
			try
			{
				ModbusResponseSpecial para = new ModbusResponseSpecial(device, data);
				if (isEcho(data))
				{
					writeError(this, 0, "Error echo!");
				}
				else if (para.isError())
				{
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				}
				else if (para.checkCRC())
				{
					// The id comes from the byte at index 0 and the state from the short at index
					// 2.
					int id = para.getByteFromIndex(0);
					int state = para.getShortFromIndex(2);
					
					// The text starts at index 4 and is read with argument 46; the three parts are
					// joined with single spaces.
					device.setSpecialDataText(id + " " + state + " " + para.getTextFromIndex(4,46));
					device.dataChanged(this, 244260);
					dataOK = true;
				}
				else
					writeError(this, 0, "CheckSum failed");
			}
			catch (Exception ex)
			{
				writeError(this, 0, "init failed");
				ex.printStackTrace();
			}
		}
		else
			writeError(this, 0, "CheckSum failed");
		received = true;
	}
}
