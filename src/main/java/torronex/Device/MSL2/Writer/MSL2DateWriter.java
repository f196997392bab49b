/*
 * Writes the device's time to it as one set-time command. getSequence splits device.getTime() into
 * calendar fields from Toolbox.getGMTCalendar, one byte each, and packs the weekday into the top
 * bits of the last byte. deviceReceive reports code 43 on acknowledgement and stops the writer
 * after any reply.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Request;
import torronex.Tools.Toolbox;

import java.util.Calendar;

public class MSL2DateWriter extends MSL2BasicWriter {
	
	

	public MSL2DateWriter(MSL2Device device) {
		super(device, "MSLDateWriter_"+device.getName());
		
	}

	public byte[] getSequence(){
		char yearC = 0x00;
		char year = 0x00;
		char month = 0x00;
		char day = 0x00;
		char hour = 0x00;
		char minute = 0x00;
		char second = 0x00;
		char dst = 0x00;
		
		java.util.Calendar c = null;
		c = Toolbox.getGMTCalendar();
		c.setTimeInMillis(device.getTime());
		
		// Weekday 0 to 6 is shifted into bits 5 to 7; for example, Wednesday gives 4 << 5 = 128.
		dst = (char) (getWeekDay(c) << 5);
		
		day	= (char) c.get(Calendar.DAY_OF_MONTH);
		// Calendar months start at 0, hence the +1.
		month = (char) (c.get(Calendar.MONTH) + 1);
		// The year is split into century and remainder; for example, 2345 gives 23 and then 45.
		yearC = (char) (c.get(Calendar.YEAR) / 100);
		year  = (char) (c.get(Calendar.YEAR) - yearC * 100);
		hour = (char) c.get(Calendar.HOUR_OF_DAY);
		minute = (char) c.get(Calendar.MINUTE);
		second = (char) c.get(Calendar.SECOND);
		
		
		
		
		char[] writeSequence ={'S',deviceAddress,2,day,month,yearC,year,hour,minute,second,dst};
		MSL2Request para = new MSL2Request(writeSequence);
		return para.getData();	
	}

	public int getWeekDay(Calendar c){

	int day =  c.get(Calendar.DAY_OF_WEEK);
	// Calendar counts Sunday as 1 and Saturday as 7. Saturday is remapped to 0, so the value fits
	// in three bits, while Sunday to Friday stay 1 to 6.
	if(day == 7){
		day = 0;
	}
		return day;
	}
	
	@Override
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				if (uInt(data[0]) == WRITE_OK) {
					received = true;
					device.dataChanged(this, 43);
					write("OK\r\n");
				} else {
					writeError(this, 0, "set time failed" );
				}
			} catch (Exception ex) {
				writeError(this, 0, "set time failed");
				ex.printStackTrace();
			}
		} else {
			writeError(this, 0, "set time failed" );
		}
		stopIt();
	}
}
