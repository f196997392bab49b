/*
 * Requests the Relais flag byte with command 17 and stores it on the device as eight booleans,
 * then signals CHANGE_FLAG_RELAIS. A short reply, a failed CRC or a parse exception writes an
 * error and stops the reader.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;

public class MSL2RelaisReader extends MSL2BasicReader
{

	public MSL2RelaisReader( MSL2Device device)
	{
		super( device, "MSLRelaisReader_"+device.getName());
	}

	@Override
	public byte[] getSequence()
	{
		char[] readSequence={'S', deviceAddress, 17};
		MSL2Request para = new MSL2Request(readSequence);
		return para.getData();
	}
	
	@Override
	public void deviceReceive(byte[] data)
	{
		device.getPort().setTimeOutListener(null);
		if(data !=null && data.length>5)
		{
			try
			{
				MSL2Para para = new MSL2Para(data, device);
				if( para.checkCRC_FW())
				{	
					device.setRelaisFlags(readFlags(para));
					received=true;
					write("OK\r\n");
					device.dataChanged(this, MSL2Device.CHANGE_FLAG_RELAIS);
				}
				else
				{
					this.writeError(this, 0, "CheckSum failed");
					this.stopIt();
				}
			} catch(Exception ex)
			{
				this.writeError(this, 0, "init failed");
				ex.printStackTrace();
				this.stopIt();
			}
		}
		else
		{
			this.writeError(this, 0, "CheckSum failed");
			this.stopIt();
		}
	}

	public boolean[] readFlags(MSL2Para para)
	{ 
	  boolean[] flags = new boolean[8];
	  byte b = para.getByte(7);
	  // Bit i of the byte at offset 7 sets flags[i], so 0x05 sets flags 0 and 2. For bit 7 the
	  // byte is sign-extended, but masking with 1<<7 still gives a positive result.
	  for (int i=0;i<8;i++)
		  if((b &( 1<<i)) > 0)
			  flags[i] = true;
		  else flags[i] = false;
	  return flags;
	}

}
