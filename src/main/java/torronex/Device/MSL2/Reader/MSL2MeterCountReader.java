/*
 * Reads the meter counters of an MSL2 device and stores them on it. getSequence builds a request
 * with command 18 for deviceAddress. deviceReceive checks the reply length and CRC, decodes the
 * counters, hands them to the device and signals CHANGE_METERCOUNT. A short reply, a failed CRC or
 * a parse exception writes an error and stops the reader.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;

public class MSL2MeterCountReader extends MSL2BasicReader
{
	
	public MSL2MeterCountReader( MSL2Device device)
	{
		super(device, "MSLMeterCountReader_"+device.getName());
	}
	
	public MSL2MeterCountReader( MSL2Device device, char deviceAddress)
	{
		super(device, "MSLMeterCountReader_"+device.getName());
		this.deviceAddress = deviceAddress;
	}

	@Override
	public byte[] getSequence()
	{
		char[] readSequence={'S', deviceAddress, 18};
		MSL2Request para = new MSL2Request(readSequence);
		return para.getData();
	}
	
	@Override
	public void deviceReceive(byte[] data)
	{
		// Detaches the port's timeout listener before the reply is evaluated, whatever its
		// outcome.
		device.getPort().setTimeOutListener(null);
		if(data !=null && data.length>5)
		{
			try
			{
				MSL2Para para = new MSL2Para(data, device);
				if( para.checkCRC_FW())
				{	
						device.setMeterCount(readMeterCount(para));
						received=true;
						device.dataChanged(this, MSL2Device.CHANGE_METERCOUNT);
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

	public int[] readMeterCount(MSL2Para para)
	{ 
	  int[] metererCount = new int[8];
	  for (int i=0;i<4;i++)
	  {
		  // Values sit 4 bytes apart from offset 7, so i=2 reads at 7+2*4=15. Only the first four
		  // of the eight slots are filled.
		  metererCount[i] = para.getIntHiLo(7+i*4);
	  }
	  return metererCount;
	}

}
