/*
 * Builds M-Bus request frames and runs one send-and-retry cycle for a Socomec device reader.
 * Subclasses supply the frame through getSequence, usually by passing payload chars to
 * getShortRequest or getLongRequest. Those methods set the control byte from the shared toggle
 * field, then append a byte-sum checksum and the 0x16 stop byte. startReading registers the reader
 * with the device, sends the frame, and relies on the subclass's deviceReceive to set received. On
 * a miss it flips toggle and retries once, and it reports code 9999 to the device when both
 * attempts fail.
 */
package torronex.Device.MBusSocmec.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.Common.BitTool;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.MBusSocmec.MBusSocomecDevice;
import torronex.EndFinder;

import java.io.FileOutputStream;

public abstract class MBusBasicReader extends BasicReader 
{
	protected MBusSocomecDevice device = null;
	protected int count = 0;
	protected MBusData para = null;
	
	protected int length = 0;
	
	protected int tryCount = 0;
	
	protected char deviceAddress = 0;
	
	public MBusBasicReader(MBusSocomecDevice device,String id)
	{
		super(device,id);
		this.device = device;
		deviceAddress = (char)device.getDeviceAddress();
		// getEndFinder creates a new MBusEndFinder on every call, so each send below also gets a
		// fresh instance rather than this one.
		setEndFinder(getEndFinder());
	}
	
	public EndFinder getEndFinder()
	{
		return new MBusEndFinder(this);
	}
	
	public void startReading()
	{
		try
		{
			// tryCount is incremented in the loop condition, so a reader starting at 0 sends at
			// most twice, flipping toggle between the two sends.
			do
			{
				received = false;
				device.setReader(this);
				write("Send sequence. Wait...(max "+ (getEndFinder().getMaxTimeOut()/1000) +"sec)\r\n");
				device.send(getSequence(),getEndFinder());
				if (!received) 
				{
					toggle();
				}
			}
			while (tryCount++ < 1 && !received);
		}
		catch (Exception e)
		{
			write("Error:" + e.getMessage()+"\r\n");
			e.printStackTrace();
		}
		finally
		{
			if (!received) device.dataChanged(this,9999); else write("OK\r\n");
		}
	}
	
	// single-character acknowledge 0xE5 as a signed byte
	public static final int READ_OK=-27;
	
	public void toggle()
	{
		// Alternates between 1 and -1; the request builders test only for 1, so every other value
		// selects the alternate control byte.
		toggle = toggle*-1;
	}
	
	public void writeFile(String fileName,byte[] d)
	{
		try
		{
			FileOutputStream file = new FileOutputStream(fileName);
			file.write(d);
			file.close();
		}
		catch (Exception e){e.printStackTrace();}
	}
	
	public abstract byte[] getSequence();
	
	public byte[] getShortRequest(char[] sequence)
	{
		byte[] r = BitTool.toBytes(sequence);
		// Frame layout is 0x10, payload, checksum, 0x16; e.g. payload {0x7b, 0x05} gives {0x10,
		// 0x7b, 0x05, 0x80, 0x16}.
		byte[] data = new byte[sequence.length+3];
		
		data[0] = 0x10;
		System.arraycopy(r,0,data,1,r.length);
		
		// The first payload byte is always replaced here, so toggle rather than the caller decides
		// the control byte.
		if(this.toggle==1)
		{
			data[1]=0x7b;
		}
		else
		{
			data[1]=0x5b;
		}
		
		byte[] crc = getCRCShort(data);
		System.arraycopy(crc,0,data,data.length-2,1);
	
		byte[] e = new byte[1];
		e[0] = 0x16;
		System.arraycopy(e,0,data,data.length-1,1);

		return data;
	}
	
	int toggle=1;
	
	public byte[] getLongRequest(char[] sequence)
	{
		// FD = Broadcast 
		byte[] r = BitTool.toBytes(sequence);
		byte[] data = new byte[sequence.length+6];
		
		byte[] b = new byte[4];
		
		b[0] = 0x68;
		// Only the low 8 bits of the payload length are kept, so a payload of 256 chars would be
		// encoded as length 0.
		b[1] = convertToByte((short)sequence.length);	// length (without first and last bytes)
		b[2] = b[1];
		b[3] = 0x68;
		
		System.arraycopy(b,0,data,0,b.length);
		System.arraycopy(r,0,data,4,r.length);
		
		if(this.toggle==1)
		{
			data[4]=(byte)0x53;
		}
		else
		{
			data[4]=(byte)0x73;
		}
		
		// getCRC starts summing at index 4, so the 0x68 L L 0x68 header does not count.
		byte[] crc = getCRC(data);
		System.arraycopy(crc,0,data,data.length-2,1);
		
		byte[] e = new byte[1];
		e[0] = 0x16;
		System.arraycopy(e,0,data,data.length-1,1);

		return data;
	}
	
	public synchronized byte[] getCRCShort(byte[] data)
	{
		byte[] b = new byte[1];
		b[0] = 0;
		// Adds the bytes between the start byte and the last two slots with byte wraparound, i.e.
		// sum modulo 256; the checksum and stop slots are excluded so they never feed into their
		// own value.
		for (int i=1;i<data.length-2;i++)
		{
			b[0] = (byte)(b[0]+data[i]);
		}			
		return b;
	}
	
	
	public synchronized byte[] getCRC(byte[] data)
	{
		byte[] b = new byte[1];
		b[0] = 0;
		for (int i=4;i<data.length-2;i++)
		{
			b[0] = (byte)(b[0]+data[i]);
		}			
		
		
		return b;
	}
	
	public static synchronized byte convertToByte (short v)
	{
		byte b = 0;
		b = (byte)(v & 0xFF);
		return b;
	}
	
	public static synchronized byte[] getBytes (short v)
	{
		byte[] b = new byte[2];
		b[0] = (byte)(v & 0xFF);
		// Little-endian order: 0x1234 gives {0x34, 0x12}.
		b[1] = (byte)((v >> 8) & 0xFF);		
		return b;
	}
	
}
