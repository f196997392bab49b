/*
 * Sends an M-Bus short frame with byte 0x40 to the device address and treats a single 0xE5
 * acknowledge as success, reporting code 13 to the device; any other reply is logged as an error
 * and stops the reader.
 */
package torronex.Device.MBusSocmec.Reader;

import torronex.Device.Common.BitTool;
import torronex.Device.MBusSocmec.MBusSocomecDevice;

public class MBusInitReader extends MBusBasicReader 
{
	public MBusInitReader(MBusSocomecDevice device)
	{
		super(device,"MBusInitReader_"+device.getName());
	}
	

	public byte[] getSequence()
	{
		char[] readSequence = new char[2];
		readSequence[0] = 0x40;
		readSequence[1] = device.getDeviceAddressAsChar();

		byte[] r = BitTool.toBytes(readSequence);
		// Built here without getShortRequest, so 0x40 is not replaced by the toggle control byte.
		byte[] data = new byte[5];
		
        int i = 0;
		
		data[i++] = 0x10;

		System.arraycopy(r,0,data,i,r.length);
		
		byte[] crc = getCRCShort(data);
		
		System.arraycopy(crc,0,data,data.length-2,1);
				
		byte[] e = new byte[1];
		e[0] = 0x16;
		System.arraycopy(e,0,data,data.length-1,1);
		
		return data;
	}
	
	public void deviceReceive(byte[] data)
	{
		
		device.getPort().setTimeOutListener(null);

		
		if (data != null && data.length == 1 && data[0] == READ_OK)
		{
			received = true;
			write("E5-"+"OK"+"\r\n");
			
			device.dataChanged(this,13);
			return;
		}
		else
		{
			writeError(this,0,"CheckSum failed");
			stopIt();
		}		
	}
	
}
