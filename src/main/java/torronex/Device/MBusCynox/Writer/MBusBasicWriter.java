/*
 * Base for M-Bus writers: sends one request built by a subclass. It carries the same short-frame
 * and one-byte additive checksum helpers as the readers, plus a long-frame builder that takes
 * explicit C, A and CI fields. Retries come from port timeouts rather than a loop: onPortTimeOut
 * reruns the writer once and stops it on the second timeout.
 */
package torronex.Device.MBusCynox.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.Device.Common.BitTool;
import torronex.Device.MBusCynox.MBusCynoxDevice;
import torronex.Device.MBusCynox.MBusPara;
import torronex.EndFinder;

import java.io.FileOutputStream;

	public abstract class MBusBasicWriter extends BasicWriter {
		
		protected MBusCynoxDevice device = null; 

		
		protected int count = 0;
		
		
		protected MBusPara para = null;
		
		protected int length = 0;
		
		protected int tryCount = 0;
		
		protected char deviceAddress = 0x0;
		
		public MBusBasicWriter(MBusCynoxDevice device,String name) {
			super(device,name);
			this.device = device;
			this.deviceAddress = device.getDeviceAddressAsChar();
			this.setEndFinder(getEndFinder());
		}
		
       /**
        * Sends once without clearing received first; if received is still false after send returns
        * or throws, the device gets dataChanged(this, 9999).
        */
       public void startWriting() {
    	try {
   			write("Send sequence. Wait...(max "+getEndFinder().getMaxTimeOut()/1000+"sec)\r\n");
    		device.send(this.getSequence(),getEndFinder());
		}
		catch (Exception e) {
				write("Error:" + e.getMessage()+"\r\n");
				e.printStackTrace();
			} finally {
				if(!received){
				 device.dataChanged(this, 9999);
				}  
	    }
		
	}
		
	/**
	 * tryCount counts timeouts: the first (0 to 1) reruns the writer and the second (1 to 2) stops
	 * it.
	 */
	public void onPortTimeOut(){ 
		this.writeError(this, 0, "timeout");
		tryCount++;
		if(tryCount<2){
			this.run();
		}else{
			this.stopIt();
		}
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
	    
	    public abstract byte[] getSequence();
	    
		/**
		 * This is 0xE5 as an unsigned value, so compare it with data[0] & 0xff rather than the raw
		 * signed byte.
		 */
		public static final int WRITE_OK =229; 

		public  EndFinder getEndFinder(){
			 return new MBusWriteEndFinder(this);
		  }
	    
	    
	    /**
	     * Unlike the reader version, this keeps the first sequence byte as given, with no
	     * toggle-based control byte.
	     */
	    public byte[] getShortRequest(char []sequence){
	    	byte [] r = BitTool.toBytes(sequence);
	    	byte [] data=new byte[sequence.length+3];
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
	    
	
	    
	    
	    /**
	     * Frame is 68 L L 68 C A CI, user data, checksum, 16, nine bytes longer than the data. For
	     * five data bytes L is 8 and the frame is 14 bytes, and the checksum covers C, A, CI and
	     * the data.
	     */
	    public byte[] getLongRequest(int cField,int aField,int ciField,  char []sequence){ 
	    	 byte [] seq = BitTool.toBytes(sequence); 
		    	byte [] data=new byte[sequence.length+9];
		    	byte [] b=new byte[7];
		    	b[0]=0x68;
		    	// length covers C, A and CI fields plus the user data
		    	b[1]=BitTool.convertToByte(sequence.length+3);
		    	b[2]=b[1];
		    	b[3]=0x68;
		    	b[4]=BitTool.convertToByte(cField);
		    	b[5]=BitTool.convertToByte(aField);
		    	b[6]=BitTool.convertToByte(ciField);
		    	System.arraycopy(b,0,data, 0,b.length);
		    	System.arraycopy(seq,0,data, b.length,seq.length);
		    	byte[] crc=getCRC(data);
		    	System.arraycopy(crc,0,data, data.length-2,1);
		    	byte end []=new byte[] { 0x16};
		    	System.arraycopy(end,0,data,data.length-1,1);
		    	return data;
		    }
		    
	    
	    
	    
	    
	    public synchronized byte[] getCRCShort( byte [] data){
				byte[] b=new byte[1];
				   b[0]=0;
					for(int i=1;i<data.length-2;i++){
						b[0]+= data[i];
					}
					 return b;
	    }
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
       public synchronized static byte[] getBytes(short v) {
  		byte[] b = new byte[2];
  		b[0] = (byte) (v & 0xff);
		b[1] = (byte) ((v >> 8) & 0xff);
		return b;
	 }
}
