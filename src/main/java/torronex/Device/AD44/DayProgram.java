/*
 * Models one day's schedule of eight switch points. Each point holds a time, four relay flags, a
 * temperature offset and setpoint, four analog output levels and an active flag, all kept in
 * parallel arrays of length 8. There are two encodings. The binary one is a 128-byte image with
 * one 16-byte block per point, read by init(byte[]) and built by getData. The text one is read by
 * init() from the device parameter "DayProgram_<day>" and written by writeMap under the same key.
 * The binary reader ignores the stored day and keeps the one given to the constructor.
 */
package torronex.Device.AD44;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Tools.MyTokenizer;

import java.io.IOException;
import java.util.HashMap;

/**
 * Tagesprogramm
 */
public class DayProgram {
	/** Gültig */
	boolean isValid=false;
	
	/** Tag */
	int day=0;
	
	/** Stunde */
	int hour[]=new int[8];
	
	/** Minute */
	int minute[]=new int[8];
	
	/** Relais1 */
	boolean relay1[]=new boolean[8];
	
	/** Relais2 */
	boolean relay2[]=new boolean[8];
	
	/** Relais3 */
	boolean relay3[]=new boolean[8];
	
	/** Relais4 */
	boolean relay4[]=new boolean[8];
	
	/** Temperatur1 Offset */
	int temperatureOffset[]=new int[8];
	
	/** Temperatur1 Vorgabe */
	int temperatureVorgabe[]=new int[8];
	
	/** Analog out 1 */
	int analogOut1[]=new int[8];

	/** Analog out 2 */
	int analogOut2[]=new int[8];

	/** Analog out 3 */
	int analogOut3[]=new int[8];
	
	/** Analog out 4 */
	int analogOut4[]=new int[8];
	
	/** aktiv */
	boolean active[]=new boolean[8];

	/** Geräteobjekt */
	AD44Device device=null;
	
	/**
	 * Konstruktor
	 * @param device Geräteobjekt 
	 * @param day Tag
	 */
	public DayProgram(AD44Device device,int day) {
		super();
		this.device=device;
		this.day=day;
	}

	/**
	 * Konstruktor
	 * @param device Geräteobjekt 
	 * @param day Tag
	 * @param data Daten
	 */
	public DayProgram(AD44Device device,int day,byte data[]) {
		super();
		this.device=device;
		this.day=day;
		init(data);
	}

	/**
	 * Initialisierung der Instanz
	 * @param data Daten
	 */
	public void init(byte data[]) {
		// Each point occupies bytes i*16 to i*16+15 of data. Byte 1 is the hour, byte 2 the
		// minute, bits 3 to 0 of byte 3 are relays 1 to 4, bytes 4-5 the offset, bytes 6-7 the
		// setpoint, bytes 8 to 11 the analog outputs, and byte 15 the active flag, where only the
		// value 1 counts as active. Bytes 0 and 12 to 14 are not read. Any exception, such as null
		// data or data shorter than 128 bytes, sets isValid to false; points decoded before the
		// failure keep their new values.
		try {
			byte block[]=new byte[16];
			for (int i=0;i<8;i++) {
				System.arraycopy(data,i*16,block,0,16);
				hour[i]=BitTool.uInt(block[1]);
				minute[i]=BitTool.uInt(block[2]);
				relay1[i]=BitTool.isSet(block[3],3);
				relay2[i]=BitTool.isSet(block[3],2);
				relay3[i]=BitTool.isSet(block[3],1);
				relay4[i]=BitTool.isSet(block[3],0);
				// The cast to short reinterprets the 16-bit value as signed, so 0xFFFB reads back
				// as -5; the setpoint gets no such cast.
				temperatureOffset[i]=(short)BitTool.readChar(block,4);
				temperatureVorgabe[i]=BitTool.readChar(block,6);
				analogOut1[i]=BitTool.uInt(block[8]);
				analogOut2[i]=BitTool.uInt(block[9]);
				analogOut3[i]=BitTool.uInt(block[10]);
				analogOut4[i]=BitTool.uInt(block[11]);
				active[i]=BitTool.uInt(block[15])==1;
			}
			isValid=true;
		} catch (Exception e) {
			e.printStackTrace();
			isValid=false;
		}
	}
	
	/**
	 * Gibt zurück, ob das Programm gültig ist
	 * @return Gültig?
	 */
	public boolean isValid() {
		return isValid;
	}
	

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour(int index) {
		return hour[index];
	}

	public void setHour(int index,int hour) {
		this.hour[index] = hour;
	}

	public int getMinute(int index) {
		return minute[index];
	}

	public void setMinute(int index,int minute) {
		this.minute[index] = minute;
	}

	public boolean getRelay1(int index) {
		return relay1[index];
	}

	public void setRelay1(int index,boolean relay) {
		relay1[index]=relay;
	}

	public boolean getRelay2(int index) {
		return relay2[index];
	}

	public void setRelay2(int index,boolean relay) {
		relay2[index]=relay;
	}

	public boolean getRelay3(int index) {
		return relay3[index];
	}

	public void setRelay3(int index,boolean relay) {
		relay3[index]=relay;
	}

	public boolean getRelay4(int index) {
		return relay4[index];
	}

	public void setRelay4(int index,boolean relay) {
		relay4[index]=relay;
	}
	
	public int getTemperatureOffset(int index) {
		return temperatureOffset[index];
	}

	public void setTemperatureOffset(int index,int temperatureOffset) {
		this.temperatureOffset[index] = temperatureOffset;
	}

	public int getTemperatureVorgabe(int index) {
		return temperatureVorgabe[index];
	}

	public void setTemperatureVorgabe(int index,int temperatureVorgabe) {
		this.temperatureVorgabe[index] = temperatureVorgabe;
	}

	public int getAnalogOut1(int index) {
		return analogOut1[index];
	}

	public void setAnalogOut1(int index,int analogOut) {
		this.analogOut1[index] = analogOut;
	}
	
	public int getAnalogOut2(int index) {
		return analogOut2[index];
	}

	public void setAnalogOut2(int index,int analogOut) {
		this.analogOut2[index] = analogOut;
	}
	
	public int getAnalogOut3(int index) {
		return analogOut3[index];
	}

	public void setAnalogOut3(int index,int analogOut) {
		this.analogOut3[index] = analogOut;
	}

	public int getAnalogOut4(int index) {
		return analogOut4[index];
	}

	public void setAnalogOut4(int index,int analogOut) {
		this.analogOut4[index] = analogOut;
	}
	
	public boolean isActive(int index) {
		return active[index];
	}

	public void setActive(int index,boolean active) {
		this.active[index] = active;
	}
	
	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	/**
	 * Gibt die Daten des Tagesprogramms zurück
	 * @return Daten des Tagesprogramms
	 */
	public byte[] getData() {
		// Builds the 128-byte image in the layout init(byte[]) reads, with the constructor's day
		// in byte 0 of every block and bytes 12 to 14 zeroed.
		byte data[]=new byte[128];
		// One 16-byte buffer is reused for all eight points. Every field, including relay bits 3
		// to 0, is reassigned on each pass before the buffer is copied into place.
		byte b[]=new byte[16];
		for (int i=0;i<8;i++) {
			b[0]=BitTool.convertToByte(day);
			b[1]=BitTool.convertToByte(hour[i]);
			b[2]=BitTool.convertToByte(minute[i]);
			b[3]=BitTool.set(b[3],3,relay1[i]);
			b[3]=BitTool.set(b[3],2,relay2[i]);
			b[3]=BitTool.set(b[3],1,relay3[i]);
			b[3]=BitTool.set(b[3],0,relay4[i]);
			
			// The char cast keeps the low 16 bits, so a negative offset such as -5 is stored as
			// its two's-complement pattern 0xFFFB.
			byte to[]= BitTool.getBytes((char)getTemperatureOffset(i));
			b[4]=to[0];
			b[5]=to[1];
			byte tv[]=BitTool.getBytes((char)getTemperatureVorgabe(i));
			b[6]=tv[0];
			b[7]=tv[1];
			b[8]=BitTool.convertToByte(analogOut1[i]);
			b[9]=BitTool.convertToByte(analogOut2[i]);
			b[10]=BitTool.convertToByte(analogOut3[i]);
			b[11]=BitTool.convertToByte(analogOut4[i]);
			b[12]=0;
			b[13]=0;
			b[14]=0;
			if (active[i]) {
				b[15]=1;
			} else {
				b[15]=0;
			}
			
			// jeder Schaltpunkt belegt einen 16-Byte-Block
			System.arraycopy(b,0,data,i*16,16);
		}
		return data;
	}
	
	/**
	 * Clears all eight points, then fills them from this day's text parameter; the device must be
	 * non-null. If the parameter is null, has no comma, or starts with a comma, the points stay
	 * cleared.
	 */
	public void init() {
		for (int i=0;i<active.length;i++) {
			active[i]=false;
			hour[i]=0;
			minute[i]=0;
			relay1[i]=false;
			relay2[i]=false;
			relay3[i]=false;
			relay4[i]=false;
			temperatureOffset[i]=0;
			temperatureVorgabe[i]=0;
			analogOut1[i]=0;
			analogOut2[i]=0;
			analogOut3[i]=0;
			analogOut4[i]=0;
		}
		String text=device.getParaString("DayProgram_"+day);
		if ((text==null)||(text.indexOf(",")<=0)) {
			return;
		}
		MyTokenizer t=new MyTokenizer(text,";");
		MyTokenizer tp=null;
		String p=null;
		// Splits the text on ';' into points and each point on ',' into fields. Positions 1 to 13
		// give hour through active flag, in the order writeMap writes them after the leading day.
		for (int i=0;i<active.length;i++) {
			p=t.get(i);
			tp=new MyTokenizer(p,",");
			hour[i]=tp.getInt(1);
			minute[i]=tp.getInt(2);
			relay1[i]=tp.getBoolean(3);
			relay2[i]=tp.getBoolean(4);
			relay3[i]=tp.getBoolean(5);
			relay4[i]=tp.getBoolean(6);
			temperatureOffset[i]=tp.getInt(7);
			temperatureVorgabe[i]=tp.getInt(8);
			analogOut1[i]=tp.getInt(9);
			analogOut2[i]=tp.getInt(10);
			analogOut3[i]=tp.getInt(11);
			analogOut4[i]=tp.getInt(12);
			active[i]=tp.getBoolean(13);
		}

	}
	
	/**
	 * Writes all eight points, inactive ones included, so a later init() finds a field list for
	 * every index.
	 */
	public void writeMap(HashMap<String,Object> map) throws IOException {
		String text="";
		for (int i=0;i<active.length;i++) {
				// Each point is the day and 13 comma-separated fields, as init reads them. Points are
				// separated by ';' with no trailing separator.
				text+=String.valueOf(day)+","+String.valueOf(hour[i])+","+String.valueOf(minute[i])+","+String.valueOf(relay1[i])+","+String.valueOf(relay2[i])+","+String.valueOf(relay3[i])+","+String.valueOf(relay4[i])+","+String.valueOf(temperatureOffset[i])+","+String.valueOf(temperatureVorgabe[i])+","+String.valueOf(analogOut1[i])+","+String.valueOf(analogOut2[i])+","+String.valueOf(analogOut3[i])+","+String.valueOf(analogOut4[i])+","+String.valueOf(active[i])+
							((i<active.length-1)?";":"");
			}
		map.put("DayProgram_"+day,device.nvl(text));
	}

	/**
	 * Hauptmethode
	 * @param args
	 */
	public static void main(String[] args) {
		// Demo with a null device, which is allowed because neither constructor nor the binary
		// path touches the device. It fills eight points, encodes them with getData and decodes
		// the image into a second instance. The printout lists the fields of the first instance,
		// d.
		try {
			Debug.init();
			DayProgram d=new DayProgram(null,0);
			for (int i=0;i<8;i++) {
				d.setHour(i,i);
				d.setMinute(i,i*2);
				d.setRelay1(i,true);
				d.setRelay2(i,false);
				d.setActive(i,true);
			}
			new DayProgram(null,0,d.getData());
			for (int i=0;i<8;i++) {
				Debug.println(i+" Hour:"+d.getHour(i)+" Minute:"+d.getMinute(i)+" Relay1:"+d.getRelay1(i)+" Relay2:"+d.getRelay2(i)+" active:"+d.isActive(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
