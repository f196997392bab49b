/*
 * Keeps the eight switching points of one weekday in parallel arrays of length 8; each point has
 * an active flag, an hour, a minute and two relay flags. The points are converted between two
 * encodings: a 16-byte block read by init(byte[]) and built by getData, and a text parameter
 * "DayProgram_<day>" read by init() and written by writeMap. The text form separates points with
 * ";" and fields with ",", in the order active, hour, minute, relay1, relay2.
 */
package torronex.Device.MSL3;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Tools.MyTokenizer;

import java.io.IOException;
import java.util.HashMap;

public class DayProgram {

	// Parameter: DayProgram_day

	MSL3Device device = null;

	int day = 0;
	boolean[] active = new boolean[8];
	int[] hour = new int[8];
	int[] minute = new int[8];
	boolean[] relay1 = new boolean[8];
	boolean[] relay2 = new boolean[8];

	String text = null;
	byte[] data = null;

	/**
	 * Tagesprogramm für den übergebenen Wochentag.
	 */

	public DayProgram(MSL3Device device, int day) {
		this.device = device;
		this.day = day;
		// With a null device the text parameter is not read and all points keep their zero
		// defaults; main relies on this.
		if (device != null) {
			this.init();
		}
	}

	public DayProgram(MSL3Device device, int day, byte[] data) {
		this.device = device;
		this.day = day;
		this.init(data);
	}

	/**
	 * Needs at least 16 bytes, two per point, or arraycopy throws. The hour is the low five bits
	 * of the first byte (0 to 31), and the flags are read at bit positions 5, 6 and 7, the same
	 * positions getData sets.
	 */
	public void init(byte[] data) {
		this.data = data;
		byte [] b = new byte[2];
		for (int i=0; i<8; i++) {
			System.arraycopy(data, i*2, b, 0, 2);
			this.minute[i] = BitTool.uInt(b[1]);
			this.hour[i] = b[0] & 0x1F;
			this.relay1[i] = BitTool.isSet(b[0], 5);
			this.relay2[i] = BitTool.isSet(b[0], 6);
			this.active[i] = BitTool.isSet(b[0], 7);
		}
	}


	/**
	 * liefert Data als Bytefolge zurück: je Schaltpunkt 2 Bytes,
	 * Stunde (Bit 0-4), Relais 1 (Bit 5), Relais 2 (Bit 6), aktiv (Bit 7), dann Minute.
	 */
	public byte[] getData() {
		// Allocates a fresh array on each call, so a block returned earlier is not changed by
		// later edits to the points.
		this.data = new byte[16];
		byte[] b = new byte[2];
		for (int i=0; i<8; i++) {
			b[0] = BitTool.convertToByte(this.hour[i]);
			b[0] = BitTool.set(b[0], 5, this.relay1[i]);
			b[0] = BitTool.set(b[0], 6, this.relay2[i]);
			b[0] = BitTool.set(b[0], 7, this.active[i]);
			b[1] =  BitTool.convertToByte(this.minute[i]);
			System.arraycopy(b, 0, this.data, i*2, 2);
		}
		return this.data;
	}

	public void init() {
		// Clears every point first, so a missing parameter, or one with no comma after its first
		// character, leaves all eight points inactive at 00:00 with both relays off.
		for (int i=0; i<this.active.length; i++) {
			this.active[i] = false;
			this.hour[i] = 0;
			this.minute[i] = 0;
			this.relay1[i] = false;
			this.relay2[i] = false;
		}
		this.text = this.device.getParaString("DayProgram_"+this.day);
		if ((this.text != null) && (this.text.indexOf(",") > 0)) {
			MyTokenizer t = new MyTokenizer(this.text, ";");
			MyTokenizer tp = null;
			String p = null;
			// Expects eight ";"-separated entries; e.g. "true,6,30,true,false" gives an active
			// 06:30 point with relay 1 on and relay 2 off.
			for (int i=0; i<this.active.length; i++) {
				p = t.get(i);
				tp = new MyTokenizer(p, ",");
				this.active[i] = tp.getBoolean(0);
				this.hour[i] = tp.getInt(1);
				this.minute[i] = tp.getInt(2);
				this.relay1[i] = tp.getBoolean(3);
				this.relay2[i] = tp.getBoolean(4);
			}
		}
	}

	public void writeMap(HashMap<String, Object> map) throws IOException {
		// Rebuilds text from the arrays and leaves the result in the field; eight entries give
		// seven separators, the form init() parses.
		this.text = "";
		for (int i=0; i<this.active.length; i++) {
			this.text += this.active[i]+","+this.hour[i]+","+this.minute[i]+","+this.relay1[i]+","+this.relay2[i];
			if (i<(this.active.length-1)) {
				this.text += ";";
			}

		}
	    map.put("DayProgram_"+this.day, this.device.nvl(this.text));
	}



	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}


	public boolean[] getActive() {
		return active;
	}

	public void setActive(boolean[] active) {
		this.active = active;
	}

	public void setActive(int index, boolean active) {
		this.active[index] = active;
	}


	public int[] getHour() {
		return hour;
	}

	public void setHour(int[] hour) {
		this.hour = hour;
	}

	public void setHour(int index, int hour) {
		this.hour[index] = hour;
	}

	public int[] getMinute() {
		return minute;
	}

	public void setMinute(int[] minute) {
		this.minute = minute;
	}

	public void setMinute(int index, int minute) {
		this.minute[index] = minute;
	}


	public boolean[] getRelay1() {
		return relay1;
	}

	public void setRelay1(boolean[] relay1) {
		this.relay1 = relay1;
	}

	public void setRelay1(int index, boolean relay1) {
		this.relay1[index] = relay1;
	}

	public boolean[] getRelay2() {
		return relay2;
	}

	public void setRelay2(int index, boolean relay2) {
		this.relay2[index] = relay2;
	}



	/**
	 * Round-trips eight sample points (hour i, minute 2i) through getData and the byte
	 * constructor, then prints the sample values and a bit test on one byte.
	 */
	public static void main(String[] args) {
	    try {

	      Debug.init();

	      DayProgram d = new DayProgram(null, 0);
	      for (int i=0; i<8; i++) {
	    	  d.setHour(i, i);
	    	  d.setMinute(i, i*2);
	    	  d.setRelay1(i, true);
	    	  d.setRelay2(i, false);
	    	  d.setActive(i, true);
	      }
	      new DayProgram(null, 0, d.getData());
	      for (int i=0; i<8; i++) {
	    	  Debug.println(i
	    			  +" Hour:"+d.getHour()[i]
	    			  +" Minute:"+d.getMinute()[i]
	    			  +" Relay1:"+d.getRelay1()[i]
	    			  +" Relay2:"+d.getRelay2()[i]
	    			  +" active:"+d.getActive()[i]
	    	  );
	      }

	      byte b = BitTool.convertToByte(255);
	      b = BitTool.set(b, 2, false);

	      byte f = BitTool.convertToByte(160);
	      Debug.println("B:"+Integer.toBinaryString(f)+" "+BitTool.isSet(f,7));


	    }
	    catch (Exception ex) {
	      ex.printStackTrace();
	    }


	  }

}
