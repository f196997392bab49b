/*
 * Builds M-Bus request frames and runs a send-and-retry cycle for one device, while subclasses
 * supply the request through getSequence. startReading registers this reader with the device and
 * sends the frame with a fresh end finder. A subclass's deviceReceive sets received, which ends
 * the retries. The toggle field flips between 1 and -1 after each unanswered send. It picks the
 * control byte written into short and long frames, so a retry goes out with the other control
 * byte.
 */
package torronex.Device.MBus.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.Common.BitTool;
import torronex.Device.MBus.MBusDevice;
import torronex.EndFinder;

import java.io.FileOutputStream;

/**
* This is the abstract reader for M-Bus-devices. The protocol instance should extend
* this class in order to implement the needed reading behavior. 
* A reader has to implement this abstract class, everything else is optional.
*/

public abstract class MBusBasicReader extends BasicReader {
        
	protected MBusDevice device=null;
	protected int count=0;
	protected int length=0;
	/**
	 * Retry counter used by the loops here and in subclasses. startReading never resets it, so it
	 * keeps counting across calls on the same reader.
	 */
	protected int tryCount=0;
	protected char deviceAddress=0;
    
    /**
    * Create a new instance of the Mbus-reader
    */
    
    public MBusBasicReader(MBusDevice device, String receiverName) {
        super(device,receiverName);
        this.device=device;
        deviceAddress=(char)device.getDeviceAddress();
        setEndFinder(getEndFinder());
    }
    
    @Override
    public EndFinder getEndFinder() {
        // Each call builds a new end finder from the device's start, maximum and data timeouts, so
        // every send gets its own finder.
        return new MBusEndFinder(this, device.getStartTimeOut(),device.getMaxTimeOut(),device.getDataTimeOut());
    }
    
    /**
    * Sends the request sequence; if nothing is received, the toggle bit is switched
    * and the request is repeated once.
    */
    @Override
    public void startReading() {
            try {
            	// The post-increment runs before the received test, so with tryCount at 0 there
            	// are at most two sends: 0<1 allows the retry and 1<1 ends the loop.
            	do {
	    		received=false;
	    		device.setReader(this);
	    		write("Send sequence. Wait...(max "+(getEndFinder().getMaxTimeOut()/1000)+"sec)\r\n");
	    		
                device.send(getSequence(),getEndFinder());
                if(!received) toggle();
	    	} while (this.tryCount++ < 1 && !received);
        } catch(Exception e) {
        	write("Error:"+e.getMessage()+"\r\n");
        	e.printStackTrace();
        } finally {
        	// A failed read reports code 9999 to the device; a successful one only prints OK.
        	if(!received) device.dataChanged(this,9999);
            else write("OK\r\n");
        }
    }
    
    public void toggle() {
    	// Flips between 1 and -1; the frame builders test for exactly 1.
    	toggle*=-1;
    }
    
    public void writeFile(String filename, byte[] data) {
        try {
            // Replaces the file with the whole array; failures are only printed and never reach
            // the caller.
            FileOutputStream out=new FileOutputStream(filename);
            out.write(data);
            out.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    // abstract part
    
    public abstract byte[] getSequence();
    
    public byte[] getShortRequest(char[] list) {
    	byte[] data1= BitTool.toBytes(list);
    	// The frame is the start byte, the list bytes, a checksum and an end byte. For example,
    	// list {0x7B,0x05} with toggle 1 gives 10 7B 05 80 16, because 0x7B+0x05=0x80.
    	byte[] data = new byte[list.length + 3];
    	data[0] = 0x10; // start byte;
    	System.arraycopy(data1, 0, data, 1, data1.length);
    	if(getToggle()==1) data[1]=0x7b;
    	else data[1]=0x5b;
    	// The checksum must come after data[1] is set, because it sums that byte.
    	byte[] crc = getCRCShort(data);
    	System.arraycopy(crc, 0, data, data.length -2, 1);
    	byte[] end=new byte[1];
    	end[0] = (byte)0x16;
    	System.arraycopy(end, 0, data, data.length -1, 1);
    	
    	return data;
    }
    
    public int toggle=1;

    public byte[] getLongRequest(char[] list) {
    	byte[] data1= BitTool.toBytes(list);
    	byte[] data = new byte[list.length + 6];
    	byte[] dataHeader = new byte[4];
    	dataHeader[0] = (byte)0x68; // start byte;
    	// The length byte is the low byte of list.length, written twice. An 11-char list gives
    	// 0x0B and a 17-byte frame.
    	dataHeader[1] = convertToByte((short)list.length); // length
    	dataHeader[2] = dataHeader[1];
    	dataHeader[3] = (byte)0x68;
    	System.arraycopy(dataHeader, 0, data, 0, dataHeader.length);
    	System.arraycopy(data1, 0, data, 4, data1.length);
    	// Replaces the first list byte with the control byte chosen by toggle.
    	if(getToggle()==1) data[4]=0x53; // send request with toggle
    	else data[4]=0x73;
    	byte[] crc = getCRC(data);
    	System.arraycopy(crc, 0, data, data.length -2, 1);
    	byte[] end=new byte[1];
    	end[0] = (byte)0x16;
    	System.arraycopy(end, 0, data, data.length -1, 1);
    	return data;
    }
    
	public synchronized byte[] getCRCShort(byte[] data) {
    	byte[] crc = new byte[1];
    	crc[0]=0x00;
    	  // Sums from after the start byte up to the byte before the checksum; the byte cast wraps
    	  // any overflow to the low 8 bits.
    	  for (int i = 1; i < data.length-2; i++) {
    		  crc[0] = (byte) (crc[0]+  data[i]);
    	    }
    	return crc;
	}

	
	public synchronized byte[] getCRC(byte[] data) {
    	byte[] crc = new byte[1];
    	crc[0]=0x00;
    	  // Starts at index 4, the first byte after the four-byte header.
    	  for (int i = 4; i < data.length-2; i++) {
    		  crc[0] = (byte) (crc[0]+  data[i]);
    	    }
    	return crc;
	}
	
	
	public static synchronized byte convertToByte(short value) {
		byte ret=0x0;
		// Keeps only the low 8 bits, so 300 (0x12C) becomes 0x2C.
		ret=(byte)(value&0xff);
		return ret;
	}
	
	public static synchronized byte[] getBytes(short value) {
		byte[] bytes=new byte[2];

	    // Low byte first: 0x1234 becomes {0x34, 0x12}.
	    bytes[0] = (byte) (value & 0xff);
	    bytes[1] = (byte) ((value >> 8) & 0xff);

	    return bytes;
	}
	
	public int getToggle() {
		return toggle;
	}

	public void setToggle(int toggle) {
		this.toggle = toggle;
	}
        
        /**
         * As a byte, -27 is 0xE5; deviceReceive compares a one-byte reply against it.
         */
        public static final int READ_OK=-27;
}
