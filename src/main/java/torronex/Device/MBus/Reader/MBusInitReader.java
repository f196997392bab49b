package torronex.Device.MBus.Reader;

import torronex.Device.Common.BitTool;
import torronex.Device.MBus.MBusDevice;

/**
* This is the reader that initializes an M-Bus device 
*/

public class MBusInitReader extends MBusBasicReader {
        
       
    /**
    * Create a new instance of the MBUS-reader
    */
    public MBusInitReader(MBusDevice device) {
        super(device,"MBusInitReader_"+device.getName());        
    }
    
    /**
    * Builds the short frame for the init request (C-field 0x40).
    */
    @Override
    public byte[] getSequence() {
    	// C-field 0x40 is set directly, not through getShortRequest, so the toggle never changes
    	// this frame.
    	char[] list = {(char)0x40,device.getDeviceAddressAsChar()};
    	byte[] data1= BitTool.toBytes(list);
    	byte[] data = new byte[5];
    	data[0] = 0x10; // start byte;
    	System.arraycopy(data1, 0, data, 1, data1.length);
    	// Checksum covers C and A only; address 0x01 gives 0x41.
    	byte[] crc = getCRCShort(data);
    	System.arraycopy(crc, 0, data, data.length -2, 1);
    	byte[] end=new byte[1];
    	end[0] = (byte)0x16;
    	System.arraycopy(end, 0, data, data.length -1, 1);
    	return data;
    }
        
    
    /**
    * @param data Data received during protocol exchange.
    * Implement the handling of received data.
    */
    @Override
    public void deviceReceive(byte[] data) {
        // Cleared before the reply is checked, on success and failure alike.
        device.getPort().setTimeOutListener(null);
        
        // Only a single 0xE5 byte counts as success; null or any other reply stops the reader.
        if(data!=null && data.length==1 && data[0]==READ_OK) {
            received=true;
	    	write("E5-OK\r\n");
            device.dataChanged(this,13);
        } else {
        	writeError(this,0,"CheckSum failed");
        	stopIt();
        }
    }
    
}
