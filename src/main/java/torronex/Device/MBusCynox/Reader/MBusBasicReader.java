/*
 * Base for M-Bus readers: builds short (0x10) and long (0x68) request frames with a one-byte
 * additive checksum and runs a send loop of at most two attempts. Subclasses set received when a
 * reply arrives, and startReading clears it before each send and checks it afterwards. The toggle
 * field flips after each unanswered attempt and picks the control byte, so a retry differs from
 * the first try in bit 0x20. A read that never sets received ends with device.dataChanged(this,
 * 9999).
 */
package torronex.Device.MBusCynox.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.Common.BitTool;
import torronex.Device.MBusCynox.MBusCynoxDevice;
import torronex.Device.MBusCynox.MBusPara;
import torronex.EndFinder;

import java.io.FileOutputStream;

	public abstract class MBusBasicReader extends BasicReader {
		
		protected MBusCynoxDevice device = null; 
		

		protected int count = 0;
		
		
		protected MBusPara para = null;
		
		protected int length = 0;
		
		protected int tryCount = 0;
		
		protected char deviceAddress = 0x0;
		
		public MBusBasicReader(MBusCynoxDevice device, String name) {
			super(device, name);
			this.device = device;
			this.deviceAddress = (char)device.getDeviceAddress();
			this.setEndFinder(getEndFinder());
		}
	   public EndFinder getEndFinder(){
		   return new MBusEndFinder(this);
		 }
	    public void startReading() {
	    	try {
	    		   // The loop condition increments tryCount before testing received, so tryCount
	    		   // is at least 1 after any run and is not reset here; starting from 0 this
	    		   // allows at most two sends.
	    		   do{
	    			received =false;
	    			device.setReader(this);
	    			write("Send sequence. Wait...(max "+getEndFinder().getMaxTimeOut()/1000+"sec)\r\n");
	    			device.send(this.getSequence(), getEndFinder());
			       if(!received) {
				       	this.toggle();
			       	   }
	    			}            		
	    			while(tryCount++<1 && !received);
	    	  }
			catch (Exception e) {
				write("Error:" + e.getMessage()+"\r\n");
				e.printStackTrace();
			} finally {
				 if(!received){
					 device.dataChanged(this, 9999);
				 }else{
					 write("");
				 } 
	    }
	}
	    // single ACK byte 0xE5 as signed byte
	    public static final int READ_OK = -27; 
	    
	    public abstract byte[] getSequence();
	    
	    public void toggle(){
	    	this.toggle*=-1;
	    }
	    
	    public void writeFile(String fileName,byte[] data){
			try {
				FileOutputStream file =new FileOutputStream(fileName);
				file.write(data);
				file.close();
			} catch (Exception e) {
				e.printStackTrace();
			} 
	   	}
	    
	    /**
	     * Frame is 0x10, the sequence bytes, checksum, 0x16, with the first sequence byte replaced
	     * by the control byte chosen from toggle; for example data 10 7B 05 .. 16 gives checksum
	     * 0x80.
	     */
	    public byte[] getShortRequest(char []sequence){
	    	byte [] r = BitTool.toBytes(sequence);
	    	byte [] data=new byte[sequence.length+3];
	    	byte [] b=new byte[1];
	    	b[0]=0x10;
	    	
	    	System.arraycopy(b,0,data, 0,b.length);
	    	System.arraycopy(r,0,data, 1,r.length);

	    	// control field with or without the frame count bit, depending on toggle
	    	if(toggle==1){
	    		data[1]=0x7B;
	    	}else{
	    		data[1]=0x5B;
	    	}
	    	// Must run after the control byte is set, since the sum includes data[1].
	    	byte[] crc=getCRCShort(data);
	    	System.arraycopy(crc,0,data, data.length-2,1);
	        
	    	byte end []=new byte[] { 0x16};
	    	System.arraycopy(end,0,data,data.length-1,1);
	       
	    	return data;
	    }
	    
	    // +1 or -1, flipped after every unanswered request
	    int toggle=1;
	    
	    
	    /**
	     * Frame is 68 L L 68, sequence, checksum, 16, where L is the low byte of sequence.length.
	     * data[4] gets 0x53 when toggle is 1, which is the opposite bit-0x20 sense from
	     * getShortRequest.
	     */
	    public byte[] getLongRequest(char []sequence){
	    	byte [] r = BitTool.toBytes(sequence);
	    	byte [] data=new byte[sequence.length+6];
	    	byte [] b=new byte[4];
	    	b[0]=0x68;
	    	b[1]=convertToByte((short)(sequence.length));
	    	b[2]=b[1];
	    	b[3]=0x68;
	    	System.arraycopy(b,0,data, 0,b.length);
	    	System.arraycopy(r,0,data, 4,r.length);
	    	if(toggle==1){
	    		data[4]=0x53;
	    	}else{
	    		data[4]=0x73;
	    	}
	    	byte[] crc=getCRC(data);
	    	System.arraycopy(crc,0,data, data.length-2,1);
	    	byte end []=new byte[] { 0x16};
	    	System.arraycopy(end,0,data,data.length-1,1);
	    	return data;
	    }
	    /**
	     * Sums data[1] through data[length-3], wrapping modulo 256, so the start byte and the two
	     * trailing slots are excluded.
	     */
	    public synchronized byte[] getCRCShort( byte [] data){
				byte[] b=new byte[1];
				   b[0]=0;
					for(int i=1;i<data.length-2;i++){
						b[0]+= data[i];
					}
					 return b;
	    }
	    /**
	     * Same sum, but starting at index 4, past the 68 L L 68 header.
	     */
	    public synchronized byte[] getCRC( byte [] data){
	    	byte[] b=new byte[1];
			   b[0]=(byte)0;
				for(int i=4;i<data.length-2;i++){
						b[0]+=data[i];
				}
			 return b;
	    }
       public synchronized static byte convertToByte(short v) {
		byte b = 0;
		b = (byte) (v & 0xff);
		return b;
       }
       /**
        * Little-endian: 0x1234 gives {0x34, 0x12}.
        */
       public synchronized static byte[] getBytes(short v) {
  		byte[] b = new byte[2];
  		b[0] = (byte) (v & 0xff);
		b[1] = (byte) ((v >> 8) & 0xff);
		return b;
	 }
	    
}
