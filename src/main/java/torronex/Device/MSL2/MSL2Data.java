/*
 * Holds one record read from an MSL2 device: a timestamp plus a copy of two bytes per channel,
 * followed by one status byte. getChannelValue decodes each pair according to the MSL2Config given
 * at construction. Digital channels (index below digitalCount) are read low-high, unless they are
 * configured as impulse inputs, which are read high-low. Analog channels are read unsigned
 * high-low, except analog type 3, which is read signed.
 */
package torronex.Device.MSL2;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MSL2Data{
	long time = 0;
	byte[] data = null;
	int channelCount = 0;
	MSL2Config msl2Config = null;
	int digitalCount = 0;

	public MSL2Data(MSL2Config cfg, long time, byte[] sdata, int channelCount){
		this.msl2Config = cfg;
		digitalCount = cfg.getDigitalCount();
		this.time = time;
		this.channelCount = channelCount;
		data = new byte[channelCount*2+1];
		// Copies exactly channelCount*2+1 bytes, so sdata must be at least that long; 3 channels
		// take 7 bytes, with the status byte at index 6.
		System.arraycopy(sdata,0, data,0, channelCount*2+1);
	}

	public long getTime(){
		return time;
	}

	public Date getDate(){
		return new Date(time);
	}

	public double getChannelValue(int i){
		double ret = 0d;
		byte[] b = new byte[2];
		System.arraycopy(data, 2*i, b, 0, 2);
		if(i<digitalCount){
			if(msl2Config.getInputImpuls(i)!=true){
				ret = readCharLOHI(b);
			}
			else
				ret = readCharHILO(b);
		}
		else {
			// Analog types are indexed from zero after the digital channels, so channel i uses
			// analog slot i-digitalCount.
			if(msl2Config.getAnalogType(i-digitalCount)==3){
				ret = readShortHILO(b);
			}
			else
				ret = readCharHILO(b);
		}
		return ret;
	}

	public String getValuesText(){
		String ret = "";
		for(int i=0; i<channelCount; i++){
			ret += getChannelValue(i) + " ";
		}
		return ret;
	}

	public int getStatus(){
		// The status byte is returned signed, so 0x82 reads as -126.
		return data[channelCount*2];
	}

	protected short readShortHILO(byte[] buf){
		short value = 0;
		if(buf.length>1){
			// The compound additions narrow to short, so the bytes FF FE give -2 instead of 65534.
			value += (0xff&buf[0])<<8;
			value += (0xff&buf[1])<<0;
		}
		else
			value = (short)(0xff&buf[0]);
		return value;
	}

	protected char readCharHILO(byte[] buf){
		char value = 0;
		if(buf.length>1){
			value += (0xff&buf[0])<<8;
			value += (0xff&buf[1])<<0;
		}
		else
			value = (char)(0xff&buf[0]);
		return value;
	}

	/**
	 * LOHI
	 * @param buf byte[]
	 * @return char
	 */
	protected char readCharLOHI(byte[] buf){
		char value = 0;
		if(buf.length>1){
			value += (0xff&buf[1])<<8;
			value += (0xff&buf[0])<<0;
		}
		else
			value = (char)(0xff&buf[0]);
		return value;
	}

	/**
	 * A record is accepted only if its status is 2, its year in GMT+01:00 is after 2000, and its
	 * time lies after 1000000 ms and before now.
	 */
	public boolean isOK(){
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"), Locale.GERMANY);
		c.setTime(getDate());
		int year = c.get(Calendar.YEAR);

		if(getStatus() == 2 && year>2000 && getTime()>1000000L && getTime()<System.currentTimeMillis())
			return true;

		return false;
	}
}
