/*
 * Decodes a device event record of at least ten bytes. Bytes 0-3 hold seconds, big-endian, counted
 * from getBasicTime. Bytes 4-7 hold the signed values t1 to t4, and bytes 8 and 9 hold the
 * unsigned input state and state. The byte constructor copies the array and runs init at once, and
 * two events are equal when their times match.
 */
package torronex.Device.MSL2;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class MSL2EventData{
	long time = 0;
	int t1 = 0;
	int t2 = 0;
	int t3 = 0;
	int t4 = 0;
	int inState = 0;
	int state = 0;
	byte[] data = null;
	static long basicTime = 0;

	public MSL2EventData(){}

	public MSL2EventData(byte[] d){
		data = new byte[d.length];
		System.arraycopy(d,0, data,0, d.length);
       init();
	}

	// device time base: 1901-01-01 00:00 GMT+01:00
	public static long getBasicTime(){
		return -2177456400000L;
	}

	public void init(){
		// The seconds are read into a long, so even 0xFFFFFFFF stays positive; a value of 86400
		// puts the event one day after the base time.
		time = getIntHiLo()*1000L;
		time += getBasicTime();

		t1 = sInt(data[4]);
		t2 = sInt(data[5]);
		t3 = sInt(data[6]);
		t4 = sInt(data[7]);

		inState = uInt(data[8]);
		state = uInt(data[9]);
	}

	public long getIntLoHi(){
		byte[] b = new byte[4];
		System.arraycopy(data, 0, b, 0, 4);
		return readIntLoHi(b);
	}

	/**
	 * DCM:computer->device
	 * device->computer
	 * LOLO	 LOHI	 HILO	 HIHI
	 * @param buf byte[]
	 * @return long
	 */
	public long readIntLoHi(byte[] buf){
		// Adds up in an int, so a set top bit in buf[3] makes the result negative; the bytes 00 00
		// 00 80 give -2147483648.
		int value = 0;
		value += uInt(buf[3])<<24;
		value += uInt(buf[2])<<16;
		value += uInt(buf[1])<<8;
		value += uInt(buf[0])<<0;
		return value;
	}

	public long getIntHiLo(){
		byte[] b = new byte[4];
		System.arraycopy(data, 0, b, 0, 4);
		return readIntHiLo(b);
	}

	/**
	 * DFM:computer<-device
	 * computer->device
	 * HIHI HILO LOHI LOLO
	 * @param buf byte[]
	 * @return long
	 */
	public long readIntHiLo(byte[] buf){
		long value = 0L;
		value += uLong(buf[0])<<24;
		value += uLong(buf[1])<<16;
		value += uLong(buf[2])<<8;
		value += uLong(buf[3])<<0;
		return value;
	}

	/**
	 * Maps a byte to 0..255, so -1 becomes 255.
	 */
	public static synchronized long uLong(byte b) {
		long result = 0L;
		if(b>=0)
			result = b;
		else
			result = 256+b;
		return result;
	}


	/**
	 * uInt
	 *
	 * @param b byte
	 * @return int
	 */
	public static synchronized int uInt(byte b) {
		int result = 0;
		if(b>=0)
			result = b;
		else
			result = 256+b;
		return result;
	}

	/**
	 * sInt
	 *
	 * @param b byte
	 * @return int
	 */
	public static synchronized int sInt(byte b) {
		int result = 0;
		if(b>=0)
			result = b;
		else
			result = -((( b ^ 0xff )&0x7f)+1);
		return result;
	}

	public long getTime(){
		return time;
	}

	public int getTimeInt(){
		// Converts milliseconds to whole seconds since the Java epoch.
		return (int)(time/1000);
	}

	public int getT1(){
		return t1;
	}

	public int getT2(){
		return t2;
	}

	public int getT3(){
		return t3;
	}

	public int getT4(){
		return t4;
	}

	public int getInState(){
		return inState;
	}

	public int getState(){
		return state;
	}

	/**
	 * Accepts only years 2001 to 2099, as computed in GMT+01:00.
	 */
	public boolean isOK(){
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"), Locale.GERMANY);
		c.setTimeInMillis(getTime());
		int year = c.get(Calendar.YEAR);

		if(year>2000 && year<2100)
			return true;

		return false;
	}

	public boolean equals(Object o){
		if(!(o instanceof MSL2EventData))
			return false;

		MSL2EventData ev = (MSL2EventData)o;
		// Only the timestamps are compared; t1 to t4 and both states are ignored.
		if(ev.getTime()==getTime())
			return true;
		return false;
	}
}
