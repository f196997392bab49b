package torronex.Device.EABox.Writer;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.CRCCalculator;
import torronex.Device.EABox.EABoxDevice;
import torronex.Tools.Toolbox;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class EABoxUpdateWriter extends EABoxBasicWriter {

	File file = null;
	String fileName = null;
	byte[] fileData = null;
	int e5Count = 0;
	public EABoxUpdateWriter(EABoxDevice device, String fileName) {
		super(device, "EABoxUpdateWriter_"+device.getName());
		this.fileName = fileName;
		file = new File(fileName);
		initFile();
		e5Count = 0;
	}

    
    public void initFile() {
    	try {
			int length = (int) file.length();
			fileData = new byte[length];
			FileInputStream fis = new FileInputStream(file);
			new DataInputStream(fis).readFully(fileData, 0, length);
			fis.close();
    	}
    	catch(Exception ex) {
    		fileData = null;
    		ex.printStackTrace();
    	}
    }
	@Override
	public void run() {
		try {
			if (fileData == null) {
				write("Error: cannot read "+fileName+"\r\n");
				return;
			}
			device.setReader(this);
			setEndFinder(getEndFinder());
			write("Send sequence. Wait...(max 12sec)\r\n");
			long blockWait = device.getUpdateTimeOut();
			device.send(getSequence(),getEndFinder());
			sleep(200);

			
	        write("received:"+received+"\r\n");
	        if (received) {
	        	byte[] b = null;
	        	int length = fileData.length;
	        	int l = 0;
				for(int i = 0;i < length;i+=100) {

					if (i+100 < length) {
						b = new byte[100];
						write("WRITE "+i+" - "+(i+100)+"\n");
						System.arraycopy(fileData, i, b, 0, 100);
					}
					else {
						l = length - i;
						write("WRITE "+i+" - "+(i+l)+"\n");
						b = new byte[l];
						System.arraycopy(fileData, i, b, 0, l);
					}
					sleep(blockWait);
					device.send(b);
				}
				received = false;
				
				write("PLEASE WAIT... \n");
	        }
	        active = true;
	        received = false;
	        // the first E5 stopped and detached this writer: attach it again for the final E5
	        device.setReader(this);
	        this.waitFor(30000);
			
		}
		catch(Exception e) {
			write("Error:"+e.getMessage()+"\r\n");
			e.printStackTrace();
		}
		finally {
			resetDevice();
	        if (!received) {
	            device.dataChanged(this, 9999);
	        }
		}
	}
	
	@Override
	public byte[] getSequence() {
			char[] crc = EABoxUpdateWriter.getCRC(fileData);
			
			byte[] b = BitTool.getBytes((char)fileData.length);
			char[] fileLength = new char[2];
			fileLength[0] = (char) BitTool.uInt(b[0]);
			fileLength[1] = (char) BitTool.uInt(b[1]);
			
			char[] writeSequence = new char[26];
			writeSequence[0] = '\u0001';
			writeSequence[1] = 'h';
			writeSequence[2] = '\u0013';
			writeSequence[3] = '\u0013';
			writeSequence[4] = 'h';
			writeSequence[5] = 'S';
			writeSequence[6] = deviceAddress;
			writeSequence[7] = '\u00fe';
			writeSequence[8] = 'd';
			writeSequence[9] = 'j';
			writeSequence[10] = 'm';
			writeSequence[11] = '5';
			writeSequence[12] = '6';
			writeSequence[13] = '0';
			writeSequence[14] = 'a';
			writeSequence[15] = 'q';
			writeSequence[16] = 'y';
			writeSequence[17] = '8';
			writeSequence[18] = crc[0];
			writeSequence[19] = crc[1];
			writeSequence[20] = '2';
			writeSequence[21] = 'T';
			writeSequence[22] = fileLength[0];
			writeSequence[23] = fileLength[1];
			writeSequence[25] = '\u0016';

			// checksum over bytes 5..23 into byte 24
	        for (int i = 5; i < 24; i++) {
	            writeSequence[24] += writeSequence[i];
	        }

	     
	        return toBytes(writeSequence);
	}

	public byte[] toBytes(char[] d) {
		byte[] b = new byte[d.length];
		for(int i = 0;i < d.length;i++) {
			b[i] = (byte)(d[i] & 0xff);
		}
		return b;
	}
	@Override
    public void deviceReceive(byte[] data) {
        if (data != null && data.length > 0) {
            try {

                if ((e5Count == 0) && uInt(data[0]) == WRITE_OK) { // E5
                    received = true;
                    write("E5 OK\r\n");
                    e5Count ++;
                }
                else if ((e5Count == 1) && uInt(data[0]) == WRITE_OK) { // E5
                    received = true;
                    write("UPDATE OK\r\n");
                    
                }
                else if (isPlusPlus(data)) {
                    write(new String(data, Toolbox.getDefaultCharset()) + "\r\n");
                    received = true;
                    write("UPDATE OK\r\n");
                }
                else {
                    writeError(this, 0, "NO E5 received");
                }
            } catch (Exception ex) {
                writeError(this, 0, "Error: "+ex.getMessage());
                ex.printStackTrace();
            }
            device.getPort().setTimeOutListener(null);
        } else {
            writeError(this, 0, "Error: data null");
        }
        stopIt();
    }

    /**
     * check if the second received byte is '+'
     */
    public boolean isPlusPlus(byte[] data) {
        boolean ret = false;
        if (data.length > 2 && (data[1] == 0x2B)) {
            ret = true;
        }
        return ret;
    }
    
    public static synchronized char[] getCRC(byte[] data) {
        short crc = 0;
      	char[] ret = new char[2];
      	crc = CRCCalculator.calcCRC(data, 0, data.length, (short) 4129, 0);
       	byte[] b = BitTool.getBytes(crc);
		ret[0] = (char) BitTool.uInt(b[0]);
		ret[1] = (char) BitTool. uInt(b[1]);
		return ret;
	}
}
