/*
 * Sends the initialisation short frame and accepts only a lone 0xE5 acknowledgement, reporting
 * code 12 to the device; any other reply logs a checksum error and stops.
 */
package torronex.Device.MBusCynox.Reader;

import torronex.Device.Common.BitTool;
import torronex.Device.MBusCynox.MBusCynoxDevice;

	public class MBusInitReader extends MBusBasicReader {
		public MBusInitReader(MBusCynoxDevice device) {
			super(device,"MBusInitReader_"+device.getName());
		}
		
		/**
		 * Builds 10 40 A CS 16 directly instead of via getShortRequest, so toggle never replaces
		 * the '@' byte; CS is data[1]+data[2] modulo 256.
		 */
		public byte[]getSequence(){
			char []readSequence=new char[]{'@',device.getDeviceAddressAsChar()};
	    	 byte [] r = BitTool.toBytes(readSequence);
		    	byte [] data=new byte[5];
		    	byte [] b=new byte[1];
		    	b[0]=0x10;
		    	
		    	System.arraycopy(b,0,data, 0,b.length);
		    	System.arraycopy(r,0,data, 1,r.length);

		    	byte[] crc=getCRCShort(data);
		    	System.arraycopy(crc,0,data, data.length-2,1);
		        
		    	byte end []=new byte[] { 0x16};
		    	System.arraycopy(end,0,data,data.length-1,1);
		       
		    	return data;
		}
		
		public void deviceReceive(byte[] data){
			device.getPort().setTimeOutListener(null); 
			if (data != null && data.length==1 && data[0]==READ_OK) {
				this.received = true;
				this.write("");
				device.dataChanged(this, 12);
			}else{
				this.writeError(this, 0, "CheckSum failed");
				this.stopIt();
		     }
		}
		
}
