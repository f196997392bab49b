/*
 * Reads one 60-register page of relay names, chosen by the startIndex given at construction, and
 * stores four names into the device's RelaisValue.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;
import torronex.Device.EABox2.RelaisValue;

public class EABox2RelaisNamesReader extends EABox2BasicReader
{
/**
 * Page n starts at register 326+n*60 and holds the names for relays n*4 to n*4+3.
 */
int startIndex=0;
	public EABox2RelaisNamesReader(EABox2Device aDevice,int aStartIndex)

	{
		super(aDevice, "EABox2RelaisNamesReader_" + aDevice.getName());
		startIndex=aStartIndex;
	}

	public ModbusRequest getSequence()
	{
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 326+startIndex*60, 60);
		return para;
	}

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
					// Each name takes 15 registers, so four names fill the 60 requested. For a
					// startIndex of 1, relays 4 to 7 take their names from register offsets 0, 15,
					// 30 and 45, and the device is then notified with 326.
					RelaisValue relaisValue = device.getRelaisValue();
					int length=15;
					int index=0;
					int startRelais=this.startIndex*4;
					int endRelais=startRelais+4;
					for(int i=startRelais;i<endRelais;i++)
					{
						String name=para.getRegisterText(index,length);
						relaisValue.setRelaisName(i, name);
						System.out.println(i+":RelaisName:"+name);
						index+=length;
					}
					dataOK = true;
					device.dataChanged(this, 326);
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
