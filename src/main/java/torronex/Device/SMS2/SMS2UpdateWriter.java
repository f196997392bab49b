/*
 * Sends the update file named by device.getUpdateFile to the device block by block. The
 * constructor loads the whole file into fileData. run splits it with FileBlock.split and sends
 * each block through SMS2UpdateEndFinder, giving each block two attempts. A block counts as
 * accepted only when deviceReceive sees a CRC-valid reply whose byte 1 is 2. The first block that
 * is not accepted stops the transfer. The finally block then clears the port's timeout listener
 * and writes READY or ERROR. startWriting is empty, so all the work happens in run.
 */
package torronex.Device.SMS2;

import torronex.Device.Common.BasicWriter;
import torronex.Device.Common.CRCCalculator;
import torronex.EndFinder;
import torronex.Gui.Device.SMS2.SMS2UpdatePanel;
import torronex.TimeOutException;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class SMS2UpdateWriter  extends BasicWriter {

	File file=null;
	String fileName=null;
	byte[] fileData=null;
	int e5Count=0;
	int MAXWAIT=25000;
	SMS2UpdatePanel sms2UpdatePanel=null;
	SMS2Device device=null;
	
	public SMS2UpdatePanel getSMS2UpdatePanel() {
		return sms2UpdatePanel;
	}

	public void setSMS2UpdatePanel(SMS2UpdatePanel sms2UpdatePanel) {
		this.sms2UpdatePanel = sms2UpdatePanel;
	}

	public SMS2UpdateWriter(SMS2Device device)
	{
		super(device,"SMS2Writer_"+device.getName());
		this.device=device;
		fileName=device.getUpdateFile();
		file=new File(fileName);
		if(!file.exists())
			write(file.getAbsolutePath()+" not exists");
		else
		{
			if(!file.canRead())
				write(file.getAbsolutePath()+" unable to read");
			else
			{
				initFile();
			}
		}
		e5Count=0;
	}
	
	public void initFile()
	{
		try
		{
			// The whole file is read with a single read call into an array of its length; any
			// exception leaves fileData null.
			int size=(int)file.length();
			fileData=new byte[size];
			@SuppressWarnings("resource")
			FileInputStream f = new FileInputStream(file);
			f.read(fileData,0,size);
			f.close();
		}catch(Exception ex){fileData=null;ex.printStackTrace();}
	}
	
	public void startWriting()
	{
		
	}
	@Override
	public void run()
	{
		try
		{
			received=false;
			EndFinder ef=getEndFinder();
			// Registers this writer with the device through setReader before any block is sent.
			device.setReader(this);
			ArrayList<FileBlock> fls = FileBlock.split(fileData);
			int w=0;
			for (FileBlock f : fls) {
				received = false;
				w = 0;
				// The pre-increment gives attempts w=1 and w=2 only; the third check fails.
				while (!received && ++w < 3) {
					try {
						this.write("Send block " + (f.getIndex() + 1) + " from " + fls.size() + "\r\n");
						device.send(f.getData(), ef);
					} catch (TimeOutException e) {
						e.printStackTrace();
						this.write(e.getMessage() + "\r\n");
					}
				}
				// received still false here means both attempts for this block failed, and no
				// later block is sent.
				if (!received)
					break;
			}
		}catch(Exception e){this.write("Error:"+e.getMessage()+"\r\n");e.printStackTrace();}
		finally
		{
			device.getPort().setTimeOutListener(null);
			if(!received)
			{
	   	       this.write("ERROR\r\n");
	   	    /* repaint the device*/
			   device.dataChanged(this, 9999);
			}
			else
	   	    	   this.write("READY\r\n");
		}	
	}
	
	
	@Override
	public EndFinder getEndFinder()
	{
		if(endFinder==null)
			this.endFinder=new SMS2UpdateEndFinder(this);
		return endFinder;
	}
	
	public byte[] toBytes(char[] d)
	{
		byte[] b=new byte[d.length];
		for(int i=0;i<d.length;i++)
			b[i]=(byte)(d[i]&0x00FF);
		return b;
	}
	public void deviceReceive(byte[] data)
	{
		if(data!=null && data.length>0)
		{
			try
			{
				// Replies with a bad CRC are dropped silently, which leaves received false for a
				// retry.
				if(checkCRC_FW(data))
				{
					if(data[1]==2)
						received=true;
				}
			}catch(Exception e){e.printStackTrace();}
		}
	}
	
	/**
	 * Compares the computed CRC with the two bytes just before the last byte; e.g. for a 10-byte
	 * reply, bytes 7 and 8. Replies of 2 bytes or fewer fail.
	 */
	public boolean checkCRC_FW(byte[] data)
	{
		if(data.length>2)
		{
			byte[] b1=CRCCalculator.getCRC_FW(data);
			byte[] b2=new byte[2];
			System.arraycopy(data, data.length-3, b2, 0, 2);
			if(b1[0]==b2[0] && b1[1]==b2[1])
				return true;
			return false;
		}
		return false;
	}
}
