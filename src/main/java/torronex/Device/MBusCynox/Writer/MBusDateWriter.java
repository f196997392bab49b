/*
 * Writes the device's time to the meter as a long frame with C 83, the device's primary address,
 * CI 0x51 and five packed date bytes, and treats a first reply byte of 0xE5 as success.
 */
package torronex.Device.MBusCynox.Writer;

import torronex.Device.MBusCynox.MBusCynoxDevice;

import java.util.Calendar;

	public class MBusDateWriter extends MBusBasicWriter {
		
		
		public MBusDateWriter(MBusCynoxDevice device) {
			super(device,"MBusDateWriter"+device.getName());
		}
		
		public void deviceReceive(byte[] data){
			device.getPort().setTimeOutListener(null); 
			if (data != null && data.length>0) {
			     try {
			    	 // Only the first byte is checked; any other code stops the writer with an
			    	 // empty error message.
			    	 if((data[0] & 0xff)==WRITE_OK){
			    		 this.received = true;
			    	 }else{
			    		 this.writeError(this, 0, "");
			    		 this.stopIt();
			    	 }
			    	
	              } catch (Exception ex) {
	            	    this.writeError(this, 0, "init failed");
	            	    ex.printStackTrace();
	            	    this.stopIt();
	              }
		     }else{
			    	 this.writeError(this, 0, "CheckSum failed");
			    	 this.stopIt();
			 }
		}	
		
		
		public byte[]getSequence(){
			byte b []=null;
			char []date=this.getDate5Byte();
			 b=  getLongRequest(83,device.getDeviceAddress(),0x51,date);
					 
			return b;
	    }
		
		
	 /**
	  * Packs minute; hour with 0x80 in daylight time; day with year bits 0-2 in bits 5-7; and
	  * month with year bits 3-6 in bits 4-7.
	  */
	 public char [] getDate4Byte(){
	    	char[] ret =new char[4];
			Calendar c=Calendar.getInstance();
			c.setTimeInMillis(device.getDeviceTime());
			int dst=0;
			if(c.getTimeZone().inDaylightTime(c.getTime())){
				dst=128;
			}
			int minute = c.get(Calendar.MINUTE);
			int hour=c.get(Calendar.HOUR_OF_DAY);
			int day=c.get(Calendar.DAY_OF_MONTH);
			int month=c.get(Calendar.MONTH)+1;
			int year=c.get(Calendar.YEAR)-2000;
			ret[0]=(char)minute;
			ret[1]=(char)(dst | hour);
			ret[2]=(char)((year&0x07)<<5 | day);
			ret[3]=(char)((year&0x78) <<1 | month);
			return ret;
			}
	    
	    /**
	     * Low four bits of day and hour share ret[2], day bit 4 goes to ret[3] bit 0, and hour bit
	     * 4 to ret[4] bit 3. ret[3] bits 1-3 and ret[4] bits 0-2 hold year+8. For example day 17
	     * and hour 14 give ret[2] 0x1E, and second 10 gives ret[0] 156.
	     */
	    public char [] getDate5Byte(){
	    	char[] ret =new char[5];
			Calendar c=Calendar.getInstance();
			c.setTimeInMillis(device.getDeviceTime());
			boolean dst=true;
			if(c.getTimeZone().useDaylightTime()){
				dst=true;
			}
			int sec = c.get(Calendar.SECOND);
			int minute = c.get(Calendar.MINUTE);
			int hour=c.get(Calendar.HOUR_OF_DAY);
			int day=c.get(Calendar.DAY_OF_MONTH);
			int month=c.get(Calendar.MONTH)+1;
			int year=c.get(Calendar.YEAR)-2000;
			int temp=year+8;
			ret[0]=(char)(sec*2+136);
			ret[1]=(char)minute;
			ret[2]=(char)((day<<4) & 0xF0| (hour & 0x0F));
			ret[3]=(char)((month<<4) & 0xF0 | (temp <<1) & 0xF | (day >>4) & 0x1);
			ret[4]=(char)(((temp >> 3) & 0x7) | ((hour>> 1) & 0x8));
			return ret;
			}
}
