/*
 * Reads the whole measurement memory of an MSL device in one request and hands the parsed reply to
 * the device. startReading sends the request and waits in device.send. Meanwhile a helper thread
 * prints progress every five seconds, until received is set or the reader stops. checkGaps looks
 * for time gaps in the device's rows; when it finds one, it stores the raw reply and a readable
 * listing in the MSL_GAP folder. main parses such a stored raw file again.
 */
package torronex.Device.MSL.Reader;

import torronex.DataRow;
import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Iterator;

public class MSLReader extends MSLBasicReader
{
	public MSLReader(MSLDevice device)
	{
		super(device,"MSLReader_"+device.getName());
	}

	/**
	 * Last printed percentage, so show only prints when progress has changed.
	 */
	double lastPercent = -1;
	public void startReading()
	{
		lastPercent = -1;
		try{
			// Resets the port's byte counter, which show uses to compute progress.
			device.getPort().setDataLength(0);
			device.getPort().setWriteData(false);
			device.getPort().setWriteDataLength(false);
			// Waits half a second and then polls; it ends by itself once received is set or active
			// becomes false.
			Thread t = new Thread("MSLReaderShow")
			{
				public void run()
				{
					try{
							sleep(500);
					}catch(InterruptedException e1)
					{
						e1.printStackTrace();
					}
					while(active && !received)
					{
						show();
						try{
								sleep(5000);
						}catch(InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			};
			t.start();
      MSLEndFinder endFinder = new MSLEndFinder(new Long(10000),170000,10000); //ab 170000 Byte EndFinder aktiv
			write("Send sequence. Wait...(max "+endFinder.getMaxTimeOut()/1000+"sec)\r\n");
      device.send(getSequence(),endFinder);
			if(received)
				write("OK\r\n");
			else
				write("ERROR\r\n");
		}catch(Exception e)
		{
			write("Error:"+e.getMessage()+"\r\n");
			e.printStackTrace();
		}finally
		{
			if(!received)
			{
				device.dataChanged(this,9999);
			}
		}
		active = false;
	}
	public void show()
	{
		// Progress is the received byte count relative to 65416 bytes, so it can go above 100 if
		// more bytes arrive.
		double p = (double)device.getPort().getDataLength()/65416*100;
		if(p!=lastPercent && !received && active)
		{
			write("ca. "+(int)p+"% gelesen\r\n");
			lastPercent = p;
		}
	}

	public byte[] getSequence()
	{

		// The address slot stays 0, unlike the readers that fill in deviceAddress.
		char[] readSequence = new char[3];
		readSequence[0] = 'S';
		readSequence[2] = (char)0xfc;	// command für größtmöglichen Speicher
		MSLRequest para = new MSLRequest(readSequence,0);

		return para.getData();
	}
	
	public void deviceReceive(byte[] data)
	{
if(data!=null && data.length>100)
Debug.show();

		// Replies of 100 bytes or less count as failed; every failure path calls stopIt.
		if(data != null && data.length > 100)
		{
			try
			{
				MSLPara para = new MSLPara(data,device);

				if(!para.checkCRC_FW())
				{
					writeError(this,0,"CheckSum failed");
					stopIt();
				}
				else if(para.isError())
				{
					writeError(this,0,para.getErrorText());
					stopIt();
				}
				else
				{
					// show runs before received is set, because show prints nothing once received
					// is true; this way the final percentage still appears.
					device.initData(para);
					show();
					received = true;
				}
			}catch(Exception ex)
			{
				writeError(this,0,"init failed");
				ex.printStackTrace();
				stopIt();
			}
		}
		else
		{
			writeError(this,0,"CheckSum failed");
			stopIt();
		}
	}
	/**
	 * Test entry: reads a stored raw reply file into memory and parses it with the first MSLDevice
	 * found in BasicDevice.list().
	 */
	public static void main(String[] args)
	{
		try{
			Debug.init();
			File file = new File("c:\\temp\\MSL_GAP\\MSLReader_GAP_015550000000_1183327316292.txt");
			FileInputStream f = new FileInputStream(file);
			MSLDevice device = null;
			for(BasicDevice d:BasicDevice.list())
			{
				if(d instanceof MSLDevice)
				{
					device = (MSLDevice)d;
					break;
				}
			}
			byte[] buffer = new byte[255];
			int read = 0;
			byte[] data = null;
			int pos = 0;
			// The array grows by exactly each chunk read, copying the bytes already held every
			// time.
			while((read = f.read(buffer))>=0)
			{
				if(data == null)
				{
					data = new byte[read];
				}
				else if(data.length < pos+read)
				{
					byte[] bx = new byte[pos+read];
					System.arraycopy(data,0,bx,0,data.length);
					data = bx;
				}
				System.arraycopy(buffer,0,data,pos,read);
				pos += read;
			}
	    MSLPara mslpara = new MSLPara(data,device);
    	device.initData(mslpara);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Rows are checked in list order. The loop's update step keeps the previous row's time in t2,
	 * and a step of more than 950000 ms (15 min 50 s) between neighbours counts as a gap.
	 */
	public void checkGaps(byte[] data)
  {
  	DataRow t;
		long t1=0, t2=0, dif=950000;
    boolean ok = true;
  	for(Iterator iterator = device.mslData().iterator(); iterator.hasNext(); t2 = t1)
  	{
  		t = (DataRow)iterator.next();
  		t1 = t.getTime();
  		if(t2>0L && t1-t2>dif)
  			ok = false;
  	}
    if(!ok && data!=null)
    {
      File f = new File("MSL_GAP");
      if(!f.exists())
      	f.mkdir();
      else
      {
      	try{
        Calendar c = Calendar.getInstance();
					// Field 6 is DAY_OF_YEAR, so files not modified within the last ten days are
					// deleted; this cleanup only runs when the folder already existed.
					c.add(6, -10);
        	File[] l = f.listFiles();
          if(l != null)
          {
          	for(int i = 0; i < l.length; i++)
            {
            	if(l[i].lastModified() < c.getTimeInMillis())
                l[i].delete();
            }

          }
          }catch(Exception e)
	        {
	        	e.printStackTrace();
          }
        }

      // Both files share one timestamp, so a raw reply and its listing can be matched.
      long stamp = System.currentTimeMillis();
      writeFile("MSL_GAP" + File.separator + "MSLReader_GAP_" + device.getTelephone() + "_" + stamp + ".txt", data);
      writeGapFile("MSL_GAP" + File.separator + "MSLReader_DATA_" + device.getTelephone() + "_" + stamp + ".txt");
    }
  }
  /**
   * Keeps the MSL_GAP folder in the working directory at 500 entries or fewer. Each round deletes
   * the .txt files among the first 50 listed and then lists the folder again.
   */
  public void checkMSLLog()
  {
  	File f;
  	File[] x;
  	f = new File("." + File.separator + "MSL_GAP");
  	for(x = f.listFiles(); x != null && x.length > 500; x = f.listFiles())
    {
    	for(int i = 0; i < 50; i++)
  	    if(x[i].isFile() && x[i].getName().endsWith(".txt"))
    	        x[i].delete();

    }

  }
  /**
   * Writes one line per row, with its time and eight values separated by ';'. A line of '#' is
   * written before any row that follows a gap of more than 950000 ms.
   */
  public void writeGapFile(String fileName)
  {
  	DataRow t;
  	try{
  	FileOutputStream file = new FileOutputStream(fileName);
  	long t1 = 0;
  	for(Iterator iterator = device.mslData().iterator(); iterator.hasNext(); t1 = t.getTime())
    {
    	t = (DataRow)iterator.next();
      if(t1>0L && t.getTime()-t1>950000)
      	file.write("##############################################\r\n".getBytes());
        file.write((Toolbox.getTimeString(t.getTime()) + " " + t.getDouble(0) + ";" + t.getDouble(1) + ";" + t.getDouble(2) + ";" + t.getDouble(3) + ";" + t.getDouble(4) + ";" + t.getDouble(5) + ";" + t.getDouble(6) + ";" + t.getDouble(7) + "\r\n").getBytes());
      }
      file.close();
    }catch(Exception e)
    {
    	e.printStackTrace();
    }
  }
}
