package torronex.Device.EABox2.Writer;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.Modbus.ModbusBasic;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.EABox2.EABox2Device;
import torronex.Device.MSL3.Writer.MSL3UpdateEndFinder;
import torronex.EndFinder;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileInputStream;

/**
 * Writer class for update purposes.
 * The update file is sent in blocks.
 */
public class EABox2UpdateWriter extends EABox2BasicWriter{
	File file = null;
	String fileName = null;
	byte[] fileData = null;
	/**
	 * Counts 0xE5 replies; 0 means the reply to the header is still awaited.
	 */
	int e5Count = 0;
	int MAXWAIT = 25000;
	public EABox2UpdateWriter(EABox2Device dev)
	{
		super(dev, "EABox2UpdateWriter_"+dev.getName());
		fileName = device.getUpdateFile();
		file = new File(fileName);
		// When the file is missing or unreadable, or its read fails, fileData stays null.
		if(!file.exists())
		{
			write(file.getAbsolutePath() + " not exists");
		}
		else if(!file.canRead())
		{
			write(file.getAbsolutePath() + " unable to read");
		}
		else
		{
			initFile();
		}
		e5Count = 0;
	}

	public void initFile()
	{
		try{
			// The whole file is read into memory, with its length cast to int.
			int length = (int)file.length();
			fileData = new byte[length];
			FileInputStream fis = new FileInputStream(file);
			fis.read(fileData, 0, length);
			fis.close();
		}catch(Exception e){ fileData = null; e.printStackTrace();}
	}


	@Override
	public void run()
	{
		try{
			received = false;
			EndFinder ef = getEndFinder();
			write("Send sequence. Wait...(max " + (ef.getMaxTimeOut()/1000L) + "sec)\r\n");
			// send the sequence
			device.setReader(this);
			// The header goes first and waits on the end finder; blocks follow only if
			// deviceReceive accepted a reply.
			device.send(getMySequence(),ef);
			
			// pause between the blocks
			long blockWait = device.getUpdateTimeOut();
			
			// check result
			if(!received)
			{
				return;
			}

			// werkl is the start of the last block, (length-1) rounded down to a multiple of 100. For example, 250 bytes give
			// werkl 200, so blocks start at 0, 100 and 200, and only the 50-byte block at 200
			// waits for a reply.
			int block = 100;
			device.setReader(this);
			// what to write
			byte[] b = null;
			int length = fileData.length;
			int werkl = ((length-1)/block);
			werkl = werkl * block;
			for(int i=0;i<length;i+=block)
			{
				// A block ending exactly at length takes the else branch, with l equal to block.
				if(i+block < length)
				{
					b = new byte[block];
					write("WRITE " + i + " - " + (i+block) +"\n");
					System.arraycopy(fileData, i, b, 0, block);
				}
				else
				{
					int l = length-i;
					write("WRITE " + i + " - " + (i+l) +"\n");
					b = new byte[l];
					System.arraycopy(fileData, i, b, 0, l);
				}
				// The pause comes before every block, including the first.
				sleep(blockWait);
				if(i == werkl)
				{
					write("PLEASE WAIT... \n");
					device.send(b, getEndFinder());
				}
				else
				{
					device.send(b);
				}
			}
		}catch(Exception e){
			write("Error:"+e.getMessage()+"\r\n");
			e.printStackTrace();
		}finally
		{
			device.getPort().setTimeOutListener(null);
			// Reports 9999 whenever no reply was accepted during the run.
			if(!received)
			{
				device.dataChanged(this, 9999);
			}
		}
	}

	@Override
	public EndFinder getEndFinder()
	{
		if(endFinder == null)
		{
			endFinder = new MSL3UpdateEndFinder(this);
		}
		return endFinder;
	}

	public synchronized byte[] getBytes(char v)
	{
		byte[] b = new byte[2];
		// Big-endian: 0x1234 gives {0x12, 0x34}.
		b[1] = (byte)(v & 0xff); //LSB
		b[0] = (byte)((v >> 8)&0xff);//MSB

		return b;
	}

	public synchronized byte[] getBytes(int i)
	{
		// Only the low 16 bits are kept, so 0x12345 gives {0x23, 0x45}.
		short v = (short)i;
		byte[] b = new byte[2];
		b[1] = (byte)(v & 0xff); //LSB
		b[0] = (byte)((v >> 8)&0xff);//MSB

		return b;
	}

	@Override
	public ModbusRequest getSequence() {
		return null;
	}

	public byte[] getMySequence()
	{
		char[] writeSequence = null;
		char[] crc = getCRCMSL(this.fileData);
		// The length is sent in 16 bits, so lengths above 65535 wrap; 70000 is sent as 4464.
		byte[] b = getBytes( (char)fileData.length);

		char[] fl = new char[2];
		fl[0] = (char)BitTool.uInt(b[0]);
		fl[1] = (char)BitTool.uInt(b[1]);

		char adress = device.getDeviceAddressAsChar();
		// Names ending in "hex" (any case) send two zero bytes before the length instead of
		// '2','T'.
		if(fileName != null && fileName.toLowerCase().endsWith("hex"))
		{
			writeSequence = new char[]{adress,
					'd','t','n','1',
					'r','4','b','a',
					'0','k','m',crc[0],crc[1],0,
					0,fl[0],fl[1],0xcc,0xcc
			};
		}
		else
		{
			writeSequence = new char[]{adress,'d','t','n','1',
					'r','4','b','a',
					'0','k','m',crc[0],crc[1],'2',
					'T',fl[0],fl[1],//file length
					0xcc,0xcc//replaced by the Modbus CRC
			};
		}
		// The first char is replaced by getDeviceAddress.
		writeSequence[0] = (char)device.getDeviceAddress();
		// The CRC covers every byte but the last two, which then receive it.
		char[] crcModbus = getCRC(toBytes(writeSequence));
		writeSequence[writeSequence.length-2] = crcModbus[0];
		writeSequence[writeSequence.length-1] = crcModbus[1];
		byte[] ret = toBytes(writeSequence);
		return ret;
	}

	public byte[] toBytes(char[] d)
	{
		byte [] b = new byte[d.length];
		for(int i=0;i<d.length;i++)
		{
			// Only the low 8 bits of each char are sent.
			b[i] = (byte)(d[i] & 0x0ff);
		}
		return b;
	}

	@Override
	public void deviceReceive(byte[] r)
	{
		if (r == null || r.length <= 0)
		{
			writeError(this, 0, "set relay failed");
			stopIt();
		}
		else
		{
			try{
				// The first reply must start with 0xE5. After that, "SV9", a leading 0xE5 or '+'
				// as the second byte marks success, and text with a newline or '!' is only logged.
				// "SV9" is tested before the newline, so a reply with both counts as success.
				if(e5Count == 0 && uInt(r[0]) == WRITE_OK)
				{
					received = true;
					write("E5 OK\r\n");
					e5Count++;
				}
				else if(e5Count >=1 && new String(r, Toolbox.getDefaultCharset()).indexOf("SV9") >= 0){
					received = true;
					write("UPDATE OK\r\n" + new String(r, Toolbox.getDefaultCharset()) + "\r\n");
				}
				else if(e5Count >=1 && new String(r, Toolbox.getDefaultCharset()).indexOf("\n") >= 0){
					write(new String(r, Toolbox.getDefaultCharset()));
				}
				else if(e5Count >=1 && new String(r, Toolbox.getDefaultCharset()).indexOf("!") >= 0){
					write(new String(r, Toolbox.getDefaultCharset()));
				}
				else if(e5Count >=1 && uInt(r[0]) == WRITE_OK)
				{
					received = true;
					write("UPDATE OK\r\n");
				}
				else if(isPlusPlus(r))
				{
					write(new String(r, Toolbox.getDefaultCharset()) + "\r\n");
					received = true;
					write("UPDATE OK\r\n");
				}
				else if(e5Count == 0)
				{
					writeError(this, 0, "NO E5 received\r\n");
				}
			}catch(Exception e){
				writeError(this, 0, "set relay failed");
				e.printStackTrace();
				stopIt();
			}
			// Cleared after every non-empty reply, including ignored ones.
			device.getPort().setTimeOutListener(null);
		}
	}


	public boolean isPlusPlus(byte[] r)
	{
		boolean ret = false;
		// Needs at least three bytes, though only the second is tested.
		if(r.length > 2)
		{
			// 0x2b = '+'
			if(r[1] == 0x2b)
			{
				ret = true;
			}
		}
		return ret;
	}



	public static synchronized char[] getCRC(byte[] Buffer)
	{
		int [] crc = null;

		// The last two bytes are left out of the CRC, so Buffer must hold at least two bytes.
		crc = ModbusBasic.calculateCRC(Buffer, 0, Buffer.length-2);
		byte[] c = new byte[Buffer.length-2];
		System.arraycopy(Buffer, 0, c, 0, c.length);
		char[] ret = new char[2];
		ret[0] = (char)crc[0];
		ret[1] = (char)crc[1];
		return ret;
	}


	/**
	 * calculates the checksum of the file data, MSB first
	 * @param data
	 *
	 * @return char[]
	 */
	public static synchronized char[] getCRCMSL(byte[] data)
	{
		short csum = 0;
		char [] ret = new char[2];

		// A checksum of 0xABCD comes back as {0xAB, 0xCD}.
		csum = calcCRC(data,0,data.length);
		byte[]b=getBytes(csum);
		ret[0] = (char)BitTool.uInt(b[0]);
		ret[1] = (char)BitTool.uInt(b[1]);
		return ret;
	}

	public static synchronized byte[] getBytes(short v)
	{
		byte[] b = new byte[2];
		b[1] = (byte)(v & 0xff); //LSB
		b[0] = (byte)((v >> 8)&0xff);//MSB

		return b;
	}

	/**
	 * <B>description: </B><br>
	 * calculates the checksum of the given data<br>
	 *
	 * @param Buffer
	 * @param From
	 * @param Len
	 * @return short
	 */
	public static synchronized short calcCRC(byte Buffer[], int From, int Len)
	{
		// Polynomial 0x1021, start 0, MSB first and no final XOR: the CRC-16/XMODEM parameters.
		short sMask = (short)0x1021; // the checksum is calculated with this value !
		short sCRC = (short)0;
		int i=From;
		byte[] b = new byte[Len];
		System.arraycopy(Buffer, 0, b, 0, Len);
		try{
			while(i<Len)sCRC=updateCRC(sCRC,(short)(Buffer[i++]&0xff),sMask);
			return sCRC;
		}catch(ArrayIndexOutOfBoundsException e){
			return 0;
		}
	}
	/**
	 * <B>description: </B><br>
	 * updates the checksum with one byte (high bit first)<br>
	 *
	 * @param sCRC
	 * @param sCh
	 * @param sMask
	 * @return short
	 */
	static short updateCRC(short sCRC, short sCh, short sMask){
		// The byte moves into the high 8 bits so its top bit lines up with bit 15 of the CRC.
		sCh<<=8;
		for(byte i=0;i<8;i++){
			if(((sCRC^sCh)&0x8000)!=0)sCRC=(short)((sCRC<<1)^sMask);
			else sCRC<<=1;
			sCh<<=1;
		}
		return sCRC;
	}

	/**
	 * <B>description: </B><br>
	 * updates the checksum with one byte (low bit first)<br>
	 *
	 * @param sCRC
	 * @param sCh
	 * @param sMask
	 * @return short
	 */
	static short updateCRCr(short sCRC, short sCh, short sMask){
		for(byte i=0;i<8;i++){
			// Reflected form: shifts right and tests bit 0.
			if(((sCRC^sCh)&1)!=0)sCRC=(short)((sCRC>>>1)^sMask);
			else sCRC>>>=1;
			sCh>>>=1;
		}
		return sCRC;
	}

}
