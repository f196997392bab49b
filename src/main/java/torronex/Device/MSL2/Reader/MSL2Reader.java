/*
 * Reads the device's full data block with a single request and loads it into the device.
 * startReading configures the port's data counters and starts a helper thread that prints progress
 * every 5 seconds. It then sends getSequence with an MSL2EndFinder. deviceReceive needs more than
 * 100 bytes and a valid CRC before calling device.initData. test feeds a saved capture file
 * through the same initData path, and writeGapFile writes each msl2Data row as its time and first
 * value.
 */
package torronex.Device.MSL2.Reader;

import torronex.DataRow;
import torronex.Debug;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class MSL2Reader extends MSL2BasicReader
{

	public MSL2Reader( MSL2Device device)
	{
		super( device, "MSLReader_"+device.getName());
	}

	@Override
	public void startReading()
	{
		try
		{
			device.getPort().setDataLength(0);
			device.getPort().setWriteData(false);
			device.getPort().setWriteDataLength( false);
			MSL2EndFinder endFinder = new MSL2EndFinder( this, 5000, 3000, 170000);
			Thread t = new Thread("MSL2ReaderShow")
			{
				@Override
				public void run()
				{
					try { this.sleep(500); } catch(InterruptedException e1) { e1.printStackTrace(); }
					// The progress thread ends once a reply is accepted or active is cleared,
					// which startReading does after send returns.
					while( MSL2Reader.this.active && !MSL2Reader.this.received)
					{
						MSL2Reader.this.show();
						try { this.sleep(5000); } catch(InterruptedException e) { e.printStackTrace(); }
					}
				}
			};
			t.start();
			write("Send sequence. Wait...(max "+(endFinder.getMaxTimeOut()/1000)+"sec)"+"\r\n");
			device.send(getSequence(), endFinder);
			if(received) write("OK\r\n");
			else write("ERROR\r\n");
		} catch(Exception e)
		{
			write("Error:"+e.getMessage()+"\r\n");
			e.printStackTrace();
		}finally
		{
			if(!received) device.dataChanged(this, 9999);
		}
		active = false;
	}
	public void show()
	{
		if(!received && active)
		{
			// Progress is measured against 65416 bytes: 32708 bytes read prints 50%.
			double p = ((double)device.getPort().getDataLength()/65416)*100.0;
			write("ca. "+(int)p +"% gelesen"+"\r\n");
		}
	}

	@Override
	public byte[] getSequence()
	{
		char[] readSequence={'S', 0, 252};
		MSL2Request para = new MSL2Request(readSequence, 0);
		return para.getData();
	}
	
	@Override
	public void deviceReceive(byte[] data)
	{
		device.getPort().setTimeOutListener(null);
		if(data !=null && data.length > 100)
			Debug.show();
		
		// Replies of 100 bytes or fewer are treated as failures.
		if(data !=null && data.length>100)
		{ 
			try
			{
				MSL2Para para = new MSL2Para(data,device);
				if( para.checkCRC_FW())
				{	
					device.initData(para);
					this.received = true;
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
	
	public void test()
	{
		
		try
		{
			File f = new File("MSLReader_012345678900_1131623873750.log");
			FileInputStream file = new FileInputStream(f);
			byte[] d = new byte[255];
			int c=0;
			byte[] data=null;
			int pos=0;
			while( (c=file.read(d)) >= 0)
			{
				// The buffer grows to fit each chunk: a 255-byte read followed by a 100-byte read
				// gives a 355-byte array.
				if( data == null)
					data = new byte[c];
				else 
					if(data.length < pos + c)
					{
						byte[] b = new byte[pos + c];
						System.arraycopy(data, 0, b, 0, data.length);
						data = b;
					}
				System.arraycopy(d, 0, data, pos, c);
				pos +=c;
			}
			MSL2Para mslpara = new MSL2Para(data, device);
			device.initData(mslpara);
			this.received = true;
		}
		catch(Exception ex) { ex.printStackTrace(); }
	
	}

	public void writeGapFile(String fileName)
	{
		
		try
		{
			FileOutputStream file = new FileOutputStream(fileName);
			for (DataRow t : device.msl2Data()) 
			{ 
				// Each line holds the formatted time, a space and the row's first value, ending in
				// CR LF.
				file.write( new StringBuilder().append(Toolbox.getTimeString(t.getTime())).append(" ").append(t.getDouble(0)).append("\r\n").toString().getBytes());
			}
			file.close();
		}
		catch(Exception e) { e.printStackTrace(); }
	}
}
