/*
 * Parses a reply frame: byte 0 holds a length, byte 1 an error code, the payload starts at byte 2,
 * and all bytes, the last one included, must sum to zero modulo 256. The constructor runs the
 * checksum first and reads length and error code only when it passes, so a bad frame keeps
 * errorCode 0 and sets crcError. The typed getters all decode the slice from getAnswer, and
 * getErrorText maps error codes to German messages.
 */
package torronex.Device.AD08Frako.Reader;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Tools.Toolbox;

import java.util.Calendar;

public class FrakoReadAnswer  {
	protected byte[] data = null;
	int dataLength = 0;
	boolean crcError = false;
	int errorCode = 0;
	
	/**
	 * A null frame or one of at most two bytes is treated like a checksum failure; the && stops
	 * before checkCRC when data is null.
	 */
	public FrakoReadAnswer(byte[] d) {
		data = d;
		if(data != null && data.length > 2 && checkCRC()==true){
			dataLength = BitTool.uInt(data[0]);
			errorCode = BitTool.uInt(data[1]);
		}else
			crcError=true;
	}

	/**
	 * Returns the answer payload as a char
	 */
	public int getChar(){
		return BitTool.readChar(getAnswer());
	}
	/**
	 * Returns the answer payload as a String
	 */
	public String getString(){
		return new String(getAnswer(),Toolbox.getDefaultCharset());
	}
	/**
	 * Returns the answer payload as a Short
	 */
	public int getShort(){
		return BitTool.readShort(getAnswer());
	}
	/**
	 * Returns the answer payload as an Int
	 */
	public int getInt(){
		return BitTool.readIntHiLo(getAnswer());
	}
	/**
	 * Returns the answer payload as a Float
	 */
	public double getDouble(){
		return BitTool.readFloat(getAnswer());
	}
	/**
	 * Returns the first Byte of the answer payload
	 */
	public int getByteAsInt(){
		return BitTool.uInt(getAnswer()[0]);
	}
	/**
	 * The answer holds the seconds since 01.01.1980 00:00:00.
	 */
	public long getUTC() {
		long seconds = BitTool.readLongHiLo4(getAnswer());
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 1980);
		c.set(Calendar.MONTH, Calendar.JANUARY);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// Calendar.add takes an int, so a count above Integer.MAX_VALUE is added in two steps;
		// 2147483650 seconds becomes MAX_VALUE and then 3.
		if (seconds > Integer.MAX_VALUE) {
			c.add(Calendar.SECOND, Integer.MAX_VALUE);
			c.add(Calendar.SECOND, (int) (seconds - Integer.MAX_VALUE));
		} else {
			c.add(Calendar.SECOND, (int) seconds);
		}
		return c.getTimeInMillis();
	}
	/**
	 * Answer bytes: [0] = seconds, [1] = minutes, [2] = hours, [3] unused,
	 * [4] = month, [5] = day, [6] = year since 2000
	 */
	public long getTimeUTC() {
		byte[] b = getAnswer();
		int     sec = BitTool.uInt(b[0]);
		int     min = BitTool.uInt(b[1]);
		int     std = BitTool.uInt(b[2]);
		int     mon = BitTool.uInt(b[4]);
		int     day = BitTool.uInt(b[5]);
		int    year = BitTool.uInt(b[6]);
		Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 2000 + year);
        // Calendar months start at 0, so a month byte of 1 becomes JANUARY.
        c.set(Calendar.MONTH, mon - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, std);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, sec);
		return c.getTimeInMillis();
	}
	/**
	 * Takes dataLength-1 bytes starting at index 2. For the sample frame in main, length 3 gives
	 * the two payload bytes 0 and 10 and leaves out the final checksum byte. For a frame the
	 * constructor rejected, dataLength is 0 and the negative array size throws.
	 */
	public byte[] getAnswer(){
		byte[] answer = new byte[dataLength-1];
		System.arraycopy(data, 2, answer, 0, answer.length);
		return answer;
	}
	/**
	 * The byte sum wraps modulo 256. In the sample frame 3+0+0+10+243 is 256, which wraps to 0, so
	 * the check passes.
	 */
	public boolean checkCRC(){
		byte ret=0;
		for(int i=0;i<data.length;i++)
			ret += data[i];
		if(ret==0) return true;
		return false;
	}
	/**
	 * Reads byte 0 directly on each call, unlike the dataLength field, which stays 0 for rejected
	 * frames.
	 */
	public int getDataLength(){
		return BitTool.uInt(data[0]);
	}
	public byte[] getData() {
		return data;
	}
	
	public static void main(String[] args) {
		byte[] b = new byte[5];
		b[0] = 3;
		b[1] = 0;
		b[2] = 0;
		b[3] = 10;
		b[4] = BitTool.convertToByte(243); // checksum: sum of all bytes is 0 (mod 256)
		FrakoReadAnswer frakoAnswer = new FrakoReadAnswer(b);
		Debug.init();
		Debug.println("frakoAnswer:"+frakoAnswer.isCrcError()+" "+frakoAnswer.getErrorCode()+" "+frakoAnswer.getChar());
	}
	public boolean isCrcError() {
		return crcError;
	}
	public int getErrorCode() {
		return errorCode;
	}
	/**
	 * Unlisted codes, 0 included, return an empty string; 254 and 255 share one message.
	 */
	public synchronized String getErrorText(){
		String text ="";		
		switch(errorCode){
			case 1:text="P-Net Slave ist nicht erreichbar";
				break;
			case 2:text="Fehlerhafte P-NetVerbindung";
				break;
			case 10:text="Falscher Datentyp";
				break;
			case 12:text="Fehler in der Datenl\u00e4nge";
			    break;
			case 16:text="Byte 1 des RK512-Protokolls war nicht 00h";
			    break;
			case 20:text="Der geforderte Datenbaustein ist nicht vorhanden";
			    break;
			case 22:text="Der RK 512-Befehl war weder lesen noch schreiben";
			    break;  
			case 49:text="P-Net Slave ist augenblicklich busy";
				break;
			case 50:text="Datenbaustein oder Datenworte sind busy";
				break;
			case 52:text="Die angegebene Datenanzahl stimmt nicht mit den empfangenen Daten \u00fcberein";
			    break;	
			case 54:text="Datenbaustein ist schreib-und lesegesch\u00fctzt";
				break;
			case 254:text="Die Protokoll\u00e4nge oder die L\u00e4ngenangabe stimmt nicht";
				break;
			case 255:text="Die Protokoll\u00e4nge oder die L\u00e4ngenangabe stimmt nicht";
				break;
		}
		return text;
	}

}
