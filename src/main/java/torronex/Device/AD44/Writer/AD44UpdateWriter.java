/*
 * Uploads a firmware file to a device in two stages. run sends a 20-byte header built by
 * getMySequence, which carries the file's CRC and length. It then checks whether deviceReceive set
 * received when the device answered with 0xE5. Only then is the file streamed in 100-byte blocks,
 * each preceded by a pause of the device's update timeout, and the final block is sent with the
 * end finder. deviceReceive tracks progress through e5Count and received, which run reads, and
 * both methods clear the port's timeout listener.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.BitTool;
import torronex.Device.Common.Modbus.ModbusBasic;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.MSL3.Writer.MSL3UpdateEndFinder;
import torronex.EndFinder;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileInputStream;

public class AD44UpdateWriter extends AD44BasicWriter {
	File file=null;
	String fileName=null;
	byte[] fileData=null;
	/**
	 * Counts accepted 0xE5 replies. While it is zero, only an 0xE5 first byte or a '+' second byte
	 * is accepted, and later replies are matched as status text.
	 */
	int e5Count=0;
	int MAXWAIT=25000;

	public AD44UpdateWriter(AD44Device device) {
		super(device,"AD44UpdateWriter_"+device.getName());
		fileName=device.getUpdateFile();
		file = new File(fileName);
		// If the file is missing or unreadable, fileData stays null, so building the header in run
		// throws and the catch there reports the error.
		if (!file.exists())
			write(file.getAbsolutePath()+" not exists");
		else
			if (!file.canRead())
				write(file.getAbsolutePath()+" unable to read");
			else
				initFile();
		e5Count=0;
	}
	public void initFile() {
		try {
			// The whole file is read into memory in one call; on any failure fileData is set back
			// to null rather than left partly filled.
			int l = (int)file.length();
			fileData=new byte[l];
			FileInputStream f = new FileInputStream(file);
			f.read(fileData,0,l);
			f.close();
		}
		catch (Exception ex) {
			fileData = null;
			ex.printStackTrace();
		}
	}
	@Override
	public void run() {
		try {
			// received is reset here, so a reply from an earlier run cannot unlock the block
			// transfer.
			received = false;
			EndFinder endFinder = getEndFinder();
			write("Send sequence. Wait...(max "+(endFinder.getMaxTimeOut() /1000L)+"sec)\r\n");
			device.setReader(this);
			// The header goes out with the end finder, and the blocks below are sent only if
			// deviceReceive has set received by the time send returns.
			device.send(getMySequence(),endFinder);
			long blockWait= device.getUpdateTimeOut();
			if (received) {
				int block=100;
				device.setReader(this);
				byte[] b=null;
				int length = fileData.length;
				// end is the offset of the last block, which may be shorter. For example, 250 bytes gives end
				// 200, so the blocks start at 0, 100 and 200, and the 50-byte block at 200 is sent
				// with the end finder.
				int end = ((length-1)/block);
				end = end *block;
				// A 250-byte file has blocks 0-100 and 100-200 copied in full, then the else
				// branch copies the remaining 50 bytes from 200.
				for (int i = 0; i < length; i+=block) {
					if ((i+block)<length) {
						b = new byte[block];
						write("WRITE "+i+" - "+(i+block)+"\n");
						System.arraycopy(fileData, i, b, 0, block);
					}
					else {
						int l = length - i;
						write("WRITE "+i+" - "+(i+l)+"\n");
						b = new byte[l];
						System.arraycopy(fileData, i, b, 0, l);
					}
					// Every block, including the first, waits the device's update timeout before
					// it is sent.
					sleep (blockWait);
					if (i==end) {
						write("PLEASE WAIT... \n");
						device.send(b,getEndFinder());  // last send is stronger
					}
					else
						device.send(b);  
				}
			}
		} catch (Exception e) {
			write("Error:"+e.getMessage() + "\r\n");
			e.printStackTrace();
		}
		finally {
			device.getPort().setTimeOutListener(null); // MUST !!!
			// If the header was never acknowledged, listeners are told with change code 9999.
			if (!received) {
				device.dataChanged(this,9999);
			}
		}
	}
	/**
	 * end finder for the update answer
	 * @return EndFinder
	 */
	@Override
	public EndFinder getEndFinder() {
		if (endFinder==null)
			endFinder=new MSL3UpdateEndFinder(this);
		return this.endFinder;
	}
	
	/**
	 * Bytearray vom Char
	 * @param v
	 * @return
	 */
	public synchronized byte [] getBytes(char v) {
		byte b[]=new byte[2];
		// big endian
		b[1] = (byte)(v & 0x00ff);
		b[0] = (byte)((v>>8) & 0x00ff);
		return b;
	}
	/**
	 * Only the low 16 bits are kept: 300 gives {0x01, 0x2C} and 70000 gives {0x11, 0x70}.
	 */
	public synchronized byte [] getBytes(int i) {
		short v =(short)i;
		byte b[]=new byte[2];
		// big endian
		b[1] = (byte)(v & 0x00ff);
		b[0] = (byte)((v>>8) & 0x00ff);
		return b;
	}
	@Override
	public ModbusRequest getSequence() {
		return null;
	}
	/**
	 * Header layout: the device address, eleven fixed characters, the file CRC high then low, two
	 * type bytes, the file length high then low, and a two-byte Modbus CRC. The type bytes are
	 * zero for names ending in "hex" and '2','T' otherwise. The 0xCC values only reserve the last
	 * two slots, which getCRC leaves out of its calculation.
	 */
	public byte[] getMySequence() {
		char[] crc = getCRCMSL(fileData);
		// The char cast keeps the low 16 bits of the length, so a 250-byte file sends 0x00, 0xFA.
		byte[] b = getBytes((char)fileData.length);
		char[] fl=new char[2];
		fl[0] = (char)BitTool.uInt(b[0]); 
		fl[1] = (char)BitTool.uInt(b[1]); 
		char[] writeSequence=null;
		char adress = device.getDeviceAddressAsChar();
		if (fileName!=null&&fileName.toLowerCase().endsWith("hex")) {
			char[] cs=new char[]{
					adress,'d','t','n','1','r','4','b','a','0',
					'k','m',crc[0],crc[1],(char)0,(char)0,fl[0],fl[1],'\u00cc','\u00cc'};
			writeSequence=cs;
		}
		else
			writeSequence=new char[]{
				adress,'d','t','n','1','r','4','b','a','0',
				'k','m',crc[0],crc[1],'2','T',fl[0],fl[1],'\u00cc','\u00cc'};
		// Slot 0 is replaced with the numeric device address before the Modbus CRC is computed
		// over it.
		writeSequence[0] = (char)device.getDeviceAddress();
		char []crcModbus = getCRC(toBytes(writeSequence));
		writeSequence[writeSequence.length-2]=crcModbus[0];
		writeSequence[writeSequence.length-1]=crcModbus[1];
		byte[] ret=toBytes(writeSequence);
		return ret;
	}
	/**
	 * conversion to byte array
	 * @param d
	 */
	public byte[] toBytes(char d[]) {
		byte[] b=new byte[d.length];
		for (int i = 0; i < d.length; i++) {
			b[i]=(byte)(d[i]&0x00ff);
		}
		return b;
	}
	/**
	 * read from device
	 * @param data as byte
	 */
	@Override
	public void deviceReceive(byte[] data) {
		if (data!=null&&data.length>0) {
			try {
				// The first reply must start with 0xE5; this sets received, which lets run send
				// the blocks.
				if (e5Count==0&&uInt(data[0])==(0xe5)) {
					received =true;
					write("E5 OK\r\n");	
					e5Count++;
				}
				else if (e5Count>=1&&new String(data,Toolbox.getDefaultCharset()).indexOf("SV9")>=0) {
					received =true;
					write("UPDATE OK\r\n"+new String(data,Toolbox.getDefaultCharset())+"\r\n");	
				}
				else if (e5Count>=1&&new String(data,Toolbox.getDefaultCharset()).indexOf("\n")>=0) {
					write(new String(data,Toolbox.getDefaultCharset()));	
				}
				else if (e5Count>=1&&new String(data,Toolbox.getDefaultCharset()).indexOf("!")>=0) {
					write(new String(data,Toolbox.getDefaultCharset()));	
				}
				else if (e5Count>=1&&uInt(data[0])==(0xe5)) {
					received =true;
					write("UPDATE OK\r\n");	
				}
				else if (isPlusPlus(data)){
					write(new String(data,Toolbox.getDefaultCharset())+"\r\n");	
					received =true;
					write("UPDATE OK\r\n");	
				}
				else if (e5Count==0) 
					writeError(this,0,"NO E5 received\r\n");
			} catch (Exception ex) {
				this.writeError(this,0,"set relay failed");
				ex.printStackTrace();
				stopIt();
			}			
			// The timeout listener is dropped after every non-empty reply, whichever branch
			// matched.
			device.getPort().setTimeOutListener(null);
		}
		else {
			this.writeError(this,0,"set relay failed");
			stopIt();
		}
	}
	/**
	 * True when there are at least three bytes and the second is '+' (0x2B); the first byte is not
	 * examined.
	 */
	public boolean isPlusPlus(byte[] data) {
		boolean ret=false;
		if (data.length>2&&data[1]==0x2b)
			ret=true;
		return ret;
	}
	
	
	/**
	 * CR-Prüfziffer berechnen und zurückgeben
	 * @param data
	 * @return crc as char[2]
	 */
	public synchronized static char[] getCRC(byte[] data) {
		// Computes the Modbus CRC over all but the last two bytes, which are the slots the caller
		// fills with the two returned values.
		int[]crc = null;
		crc = ModbusBasic.calculateCRC(data, 0, data.length-2);
		byte[] d=new byte[data.length-2];
		System.arraycopy(data,0,d,0,d.length);
		char[] ret=new char[2];
		ret[0] = (char)crc[0];
		ret[1] = (char)crc[1];
		return ret;	
	}
	/**
	 * CR-Prüfziffer berechnen und zurückgeben
	 * @param data
	 * @return new char[] with crc
	 */
	public synchronized static char[] getCRCMSL(byte[] data) {
		// Computes the CRC over the whole array and returns it high byte first, each as a value
		// from 0 to 255.
		short crc =0;
		char[] ret=new char[2];
		{
			crc = calcCRC(data, 0, data.length);
			byte[] b = getBytes(crc);
			ret[0] = (char)BitTool.uInt(b[0]);
			ret[1] = (char)BitTool.uInt(b[1]);
		}
		return ret;	
	}
	public synchronized static  byte[] getBytes(short v) {
		byte b[]=new byte[2];
		// big endian
		b[1] = (byte)(v & 0x00ff);
		b[0] = (byte)((v>>8) & 0x00ff);
		return b;
	}
	/**
	 * Bitwise CRC-16 with polynomial 0x1021 and a zero start value, fed one byte at a time through
	 * updateCRC. An index out of range yields 0 instead of an exception.
	 */
	public synchronized static short calcCRC(byte[] Buffer,int From, int Len) {
		// raw buffer
		short sMask = 0x1021;
		short sCRC=0;
		int i = From;
		byte[] b=new byte[Len];
		System.arraycopy(Buffer,0,b,0,Len);
		try {
			while (i < Len)
				sCRC = updateCRC(sCRC,  (short)(0x00ff&Buffer[i++]), sMask);
			return sCRC;
		}
		catch (java.lang.ArrayIndexOutOfBoundsException e) {
			return 0;
		}
	}
	/**
	 * erzeugt für das Byte und die letztes CRC Summe eine neue CRC Summe
	 * Beide stellen bleiben unverändert
	 * @param sCRC short
	 * @param sCh short
	 * @param sMask short
	 * @return short
	 */
	static short updateCRC(short sCRC, short sCh, short sMask) {
		byte i = 0;
		// The byte is moved into the high half so its bits line up with the CRC's top bit. Each of
		// the eight rounds shifts the CRC left and XORs the mask when the top bits of CRC and data
		// differ.
		sCh <<= 8;
		for (i = 0; i < 8; ++i) {
			if ((((sCRC ^ sCh) & 0x8000) != 0))
				sCRC = (short)((sCRC << 1) ^ sMask);
			else
				sCRC <<= 1;
			sCh <<= 1;
		}
		return sCRC;
	}
	/**
	 * Performs the same update with bits taken least significant first: the CRC is shifted right
	 * without sign extension, and the mask is XORed when the low bits differ.
	 */
	static short updateCRCr(short sCRC, short sCh, short sMask) {
		byte i = 0;
		for (i = 0; i < 8; ++i) {
			if ((((sCRC ^ sCh) & 1) != 0))
				sCRC = (short)((sCRC>>>1) ^ sMask);
			else
				sCRC = (short)(sCRC>>>1);
			sCh = (short)(sCh>>>1);
		}
		return sCRC;
	}

}
