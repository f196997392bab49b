/*
 * Sends the contents of a file to an MSL device in two phases. The constructor loads the whole
 * file into fileData. run() first sends a header frame from getSequence, which carries a CRC of
 * the data, its length and a checksum. Only if deviceReceive has set received in reply does run()
 * stream the data in 100-byte blocks. deviceReceive uses e5Count to tell the first single-byte E5
 * acknowledgement apart from the replies that confirm the update.
 */
package torronex.Device.MSL.Writer;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.CRCCalculator;
import torronex.Device.MSL.MSLDevice;
import torronex.EndFinder;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileInputStream;

public class MSLUpdateWriter extends MSLBasicWriter {
	File file = null;
	String fileName = null;
	byte[] fileData = null;
	/**
	 * Stays 0 until the first single-byte E5 arrives, then becomes 1; deviceReceive accepts the
	 * completion replies only after that.
	 */
	int e5Count = 0;

	/**
	 * Creates a new <code>MSLUpdateWriter</code> instance.
	 *
	 * @param device a <code>MSLDevice</code> value
	 * @param fileName a <code>String</code> value
	 */
	public MSLUpdateWriter(MSLDevice device, String fileName) {
		super(device, "MSLUpdateWriter_"+device.getName());
		this.fileName = fileName;

		file = new File(fileName);

		// When the file is missing or unreadable only a message is written, and fileData stays
		// null.
		if(!file.exists()) {
			write(file.getAbsolutePath() + " not exists");
		}
		else
		if(!file.canRead()){
			write(file.getAbsolutePath() + " unable to read");
		}
		else {
			initFile();
		}
		e5Count = 0;
	}

	/**
	 * Sizes the array from file.length() and fills it with one read call; on any exception
	 * fileData is reset to null.
	 */
	public void initFile(){
		try {
			int length = (int)file.length();
			fileData = new byte[length];
			FileInputStream fis = new FileInputStream(file);
			fis.read(fileData,0, length);
			fis.close();
		}catch(Exception e){
			fileData = null;
			e.printStackTrace();
		}
	}

	public void run() {
		try {
			// Cleared first so that only a reply to this header can enable the block transfer
			// below.
			received = false;

			EndFinder ef = getEndFinder();

			write("Send sequence. Wait...(max " + ef.getMaxTimeOut()/1000 + "sec)\r\n");
			// Routes the device's replies to deviceReceive, which sets received.
			device.setReader(this);
			device.send(getSequence(), getEndFinder());
			// Pause applied before every block, including the first.
			long blockWait = device.getUpdateTimeOut();
			if(received) {
				int block = 100;
				device.setReader(this);
				byte[] chunk = null;
				int length = fileData.length;
				// end is the offset of the last block, a multiple of 100: length 250 gives end
				// 200, and length 200 gives end 100.
				int end = (length-1)/block;
				end = end*block;
				// For length 250 the blocks are 0-100, 100-200 and 200-250, and only the last one
				// (i equals end, 200) is sent with an end finder.
				for(int i=0; i<length; i=i+block){
					// The comparison is strict, so a block that ends exactly at length goes
					// through the else branch; for length 200 and i 100 that branch still copies
					// 100 bytes.
					if(i+block<length){
						chunk = new byte[block];
						write("WRITE " + i + " - " + (i+block) + "\n");
						System.arraycopy(fileData, i, chunk, 0, block);
					}
					else{
						int len = length-i;
						write("WRITE " + i + " - " + (i+len) + "\n");
						chunk = new byte[len];
						System.arraycopy(fileData, i, chunk, 0, len);
					}
					sleep(blockWait);
					// Only the final block is sent with an end finder, so the device's closing
					// reply is collected for it alone.
					if(i==end){
						write("PLEASE WAIT... \n");
						device.send(chunk, getEndFinder());
					}
					else
						device.send(chunk);
				}
			}
		}
		catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		}
		finally {
			// If the header was never acknowledged, listeners are told through dataChanged with
			// code 9999.
			device.getPort().setTimeOutListener(null);
			if(!received)
				device.dataChanged(this, 9999);
		}
	}

	public byte[] getSequence() {
		char[] crc = getCRC(fileData);
		// The length is cast to char, so only its low 16 bits go into the frame; 70000 becomes
		// 4464.
		byte buf[] = BitTool.getBytes((char)(fileData.length));

		char[] fl = new char[]{(char)BitTool.uInt(buf[0]), (char)BitTool.uInt(buf[1])};

		char[] writeSequence = new char[]{
			0x68, // 0
			0x13, // 1
			0x13, // 2
			0x68, // 3
			0x53, // 4
			0x00, // 5
			0xfe, // 6
			0x6b, // 7
			0x71, // 8
			0x30, // 9
			0x6d, // 10
			0x32, // 11
			0x66, // 12
			0x67, // 13
			0x37, // 14
			0x35, // 15
			0x34, // 16
			crc[0], // 17 CRC
			crc[1], // 18
			0x32, // 19
			0x54, // 20
			fl[0], // 21 file length
			fl[1], // 22
			0x0, // 23 checksum
			0x16 // 24
		};

		// checksum: sum of bytes 4..22
		for(int i=4; i<23; i++){
			// The sum builds up in a char, and toBytes keeps only its low 8 bits, so a sum of
			// 0x1A3 is sent as 0xA3.
			writeSequence[23] += writeSequence[i];
		}
		return toBytes(writeSequence);
	}

	/**
	 * Each char is masked to its low 8 bits; higher bits are dropped.
	 */
	public byte[] toBytes(char[] chars){
		byte[] bytes = new byte[chars.length];
		for(int i=0;i<chars.length; i++){
			bytes[i] = (byte)(chars[i]&0xFF);
		}
		return bytes;
	}

	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				// The first acknowledgement must be exactly one byte, 0xE5; it enables the block
				// transfer and moves e5Count to 1.
				if(e5Count==0 && uInt(data[0])==0xE5 && data.length==1){
					received = true;
					write("E5 OK\r\n");
					e5Count ++;
				}
				else
				if(e5Count==1 && uInt(data[0])==0xE5){
					received = true;
					write("UPDATE OK\r\n");
				}
				else
				if(e5Count!=0 && isPlusPlus(data)){
					write(new String(data, Toolbox.getDefaultCharset()) + "\r\n");
					received = true;
					write("UPDATE OK\r\n");
				}
				else
				if(e5Count!=0 && isAT(data)){
					write(new String(data, Toolbox.getDefaultCharset()) + "\r\n");
					received = true;
					write("UPDATE OK\r\n");
				}
				else
					writeError(this, 0, "NO E5 received");
			}
			catch (Exception e) {
				writeError(this, 0, "set relay failed");
				e.printStackTrace();
			}
			// Runs after every non-empty reply, whether it succeeded or failed.
			device.getPort().setTimeOutListener(null);
		}
		else
			writeError(this, 0, "set relay failed");
	}

	/**
	 * Checks only the length and the second byte, so "+++" passes and "++" does not.
	 */
	public boolean isPlusPlus(byte[] data){
		//+++
		boolean ret = false;
		if(data.length>2 && data[1]=='+')
			ret = true;
		return ret;
	}

	/**
	 * Matches any reply of three or more bytes whose second byte is 'T', for example "AT" followed
	 * by a line end.
	 */
	public boolean isAT(byte[] data){
		//AT
		boolean ret = false;
		if(data.length>2 && data[1]=='T')
			ret = true;
		return ret;
	}

	/**
	 * Computes a CRC over the whole array using the CCITT polynomial 0x1021, then returns its two
	 * bytes as unsigned values in the order BitTool.getBytes gives them.
	 */
	public static synchronized char[] getCRC(byte[] data){
		short crc = 0;
		char[] ret = new char[2];
		crc = CRCCalculator.calcCRC(data, 0, data.length, (short)(0x1021),0x0);
		byte[] buf = BitTool.getBytes(crc);
		ret[0] = (char)BitTool.uInt(buf[0]);
		ret[1] = (char)BitTool.uInt(buf[1]);
		return ret;
	}
}// MSLUpdateWriter
