/*
 * Holds serial line settings: a baud rate, a number of data bits and a parity letter. toString
 * writes them as "baud;bit;parity", and the string constructor reads them back in that order. The
 * constants list the values that are provided.
 */
package torronex.Device.MSL2;

import torronex.Tools.MyTokenizer;

public class TranzConfig{
	int baud = 0;
	int bit = 0;
	String parity = null;

	public TranzConfig() {
  }

	public TranzConfig(String text){
		// A null text leaves baud and bit at 0 and parity at null.
		if(text!=null){
			MyTokenizer t = new MyTokenizer(text,";");
			baud = t.getInt(0);
			bit = t.getInt(1);
			parity = t.get(2);
		}
	}

	public int getBaud(){
		return baud;
	}

	public void setBaud(int baud){
		this.baud = baud;
	}

	public int getBit(){
		return bit;
	}

	public char getBitAsChar(){
		// Returns the count itself as a char code, 7 or 8, not a digit character.
		return (char)bit;
	}

	public void setBit(char bit){
		this.bit = bit;
	}


	public String getParity(){
		return parity;
	}

	public char getParityAsChar(){
		// Only the first character is used; a null parity gives the char 0.
		if(parity!=null)
			return parity.charAt(0);
		else
			return 0;
	}

	public void setParity(String parity){
		this.parity = parity;
	}

	public void setParity(char parity){
		this.parity = ""+parity;
	}

	public static final int BAUD_300 = 300;
	public static final int BAUD_2400 = 2400;
	public static final int BAUD_4800 = 4800;
	public static final int BAUD_9600 = 9600;

	public static final char BIT_7 = 7;
	public static final char BIT_8 = 8;

	public static final char PARITY_NONE = 'N';
	public static final char PARITY_EVEN = 'E';

	public String toString(){
		// A null parity is written as the text null, for example "9600;8;null".
		return ""+baud + ";" + bit + ";" + parity;
	}
}
