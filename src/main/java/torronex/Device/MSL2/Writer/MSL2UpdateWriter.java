/*
 * Uploads a firmware file to the device. The whole file is read into memory when the writer is
 * built, and run first sends a header frame carrying the file's CRC16 and length. Only if the
 * header is accepted does run stream the file in 200-byte blocks, pausing after each block.
 * deviceReceive steps through e5Count: the first 0xE5 accepts the header, and after that a second
 * 0xE5 or a matching text reply is reported as the update result. run reads received after the
 * header send to decide whether to continue.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.CRCCalculator;
import torronex.Device.MSL2.MSL2Device;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileInputStream;

public class MSL2UpdateWriter extends MSL2BasicWriter {
    File file = null;
    String fileName = null;
    /**
     * Null when the file is missing, unreadable or could not be read; the NullPointerException
     * that getSequence then raises ends up in run's catch block and is printed as an error.
     */
    byte[] fileData = null;
    /**
     * deviceReceive raises this from 0 to 1 on the first 0xE5 reply and never further, and only a
     * nonzero value unlocks the update-result branches.
     */
    int e5Count = 0;
    
    public MSL2UpdateWriter(MSL2Device device, String fileName) {
        super(device, "MSL2UpdateWriter_" + device.getName());
        this.fileName = fileName;
        file = new File(fileName);
        if(!file.exists())
        	write(file.getAbsolutePath() + " not exists");
        else if(!file.canRead())
        	write(file.getAbsolutePath() + " unable to read");
        else initFile();
        e5Count = 0;
    }

    public void initFile(){       
        try{        	
        	int length = (int)file.length();
        	fileData = new byte[length];
        	@SuppressWarnings("resource")
			FileInputStream f = new FileInputStream(file);
        	f.read(fileData, 0, length);
        	f.close();
        }catch (Exception ex) {
        	fileData = null;
        	ex.printStackTrace();
       }
    }
    
    @Override
	public void run() {
    	final int BLOCK = 200;
    	try {
            write("Send sequence. Wait...(max " +
                  (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
            
            device.setReader(this);
            
            device.send(this.getSequence(), this.getEndFinder());
            
            if(received){
            	
                device.setReader(this);
                int i; 
                int length = fileData.length;
                byte[] b = null;
                                
                // send the file in blocks, pausing between them
                for(i=0; i<length && active; i+=BLOCK){
                	// Every block is BLOCK bytes except the last: a 450-byte file goes out as
                	// 0-200, 200-400 and 400-450, and a 400-byte file ends with a full 200-byte
                	// block through the else branch.
                	if((i+BLOCK)<length){
                		b = new byte[BLOCK];
                		write("WRITE " + i +" - " + (i+BLOCK) + "\n");
                		System.arraycopy(fileData, i, b, 0, BLOCK);
                	}else{
                    	int l = (length-i);
                    	write("WRITE " + i +" - " + (i+l) + "\n");
                    	b = new byte[l]; 
                    	System.arraycopy(fileData, i, b, 0, l);
                	}
                	device.send(b);
                	Thread.sleep(device.getUpdateTimeOut());
                }
            	
            	write("PLEASE WAIT... \n");
            }
        }
        catch (Exception e) {
            write("Error:" + e.getMessage() + "\r\n");
            e.printStackTrace();
        }
        finally {
            device.getPort().setTimeOutListener(null);
            if (!received) {
                device.dataChanged(this, 9999);
            }
        }
	}

    
    @Override
	public byte[] getSequence() {

    	char[] crc = getCRC(fileData);
    	// The length is narrowed to a 16-bit char before it is split into two bytes, so the length
    	// of a file over 65535 bytes wraps.
    	byte[] b = BitTool.getBytes((char)fileData.length);
    	char[] fl = new char[2];
    	fl[0] = (char)BitTool.uInt(b[0]);
    	fl[1] = (char)BitTool.uInt(b[1]);
    	
        char writeSequence[] = new char[] {
        		0x68,
        		0x13, 
        		0x13,
        		0x68,
        		0x53,
        		0x00, // dummy address           																		
        		0xFE,
        		'k',
        		'q',
        		'0',
        		'm',
        		'2',
        		'f',
        		'g',
        		'7',
        		'5',
        		'4', 
        		crc[0], // CRC16
        		crc[1], // CRC16
        		'2',
        		'T',
        		fl[0], // length
        		fl[1], // length
        		0x00, // Standard-Checksum
        		0x16};

        // The checksum at index 23 starts at 0 and adds the 19 entries from index 4 through 22;
        // toBytes then keeps only its low 8 bits, so a sum of 0x1A3 is sent as 0xA3.
        for(int i=4; i<23; i++){
        	 writeSequence[23] = (char)(writeSequence[23] + writeSequence[i]);
        }
    	 
        return toBytes(writeSequence);    	 
        
    }
    
    public byte[] toBytes(char[] d){
    	byte[] b = new byte[d.length];
    	for(int i=0; i<d.length; i++){
    		b[i] = (byte)(d[i]&0xFF);
    	}
    	return b;
    }

    @Override
	public void deviceReceive(byte[] data) {
        if ((data != null) && (data.length > 0)) {
            try {
            	// A first 0xE5 only acknowledges the header and moves e5Count to 1; any other
            	// first reply, text included, is logged as an error.
            	if (e5Count==0 && uInt(data[0]) == 0xE5) {
                    received = true;
                    
                    write("E5 OK\r\n");
                    e5Count++;
                    
                    
            	} else if (e5Count==1 && uInt(data[0]) == 0xE5) {
                    received = true;
                    write("UPDATE OK\r\n");
            	} else if (e5Count!=0 && isPlusPlus(data)) {
            		write(new String(data, Toolbox.getDefaultCharset()) + "\r\n");
                    received = true;
                    write("UPDATE OK\r\n");
          	} else if (e5Count!=0 && isAT(data)) {
        		write(new String(data, Toolbox.getDefaultCharset()) + "\r\n");
                received = true;
                write("UPDATE OK\r\n");
            	} else {
                    writeError(this, 0, "NO E5 received");
                }
            }
            catch (Exception ex) {
                writeError(this, 0, "set relay failed");
                ex.printStackTrace();
            }
            device.getPort().setTimeOutListener(null);
        } else {
            writeError(this, 0, "set relay failed");
        }
    }
    
    public boolean isPlusPlus(byte[] data){
    	boolean ret = false;
    	if(data.length > 2 && data[1] == '+'){
    		ret = true;
    	}
    	return ret;
    }
    
    public boolean isAT(byte[] data){
    	boolean ret = false;
    	if(data.length > 2 && data[1] == 'T'){
    		ret = true;
    	}
    	return ret;
    }
    
    /**
     * Runs CRCCalculator over the whole array with polynomial 0x1021 and start value 0, then
     * splits the 16-bit result into two unsigned byte values, in the order BitTool.getBytes
     * returns them.
     */
    public static synchronized char[] getCRC(byte[] data){
		
    	short crc = 0;
    	char[] ret = new char[2];
    	
    	crc = CRCCalculator.calcCRC(data, 0, data.length, (short)0x1021, 0);		
		byte[] b = BitTool.getBytes(crc);
		ret[0] = (char)BitTool.uInt(b[0]);
		ret[1] = (char)BitTool.uInt(b[1]);
		
		return ret;						
	}
}
