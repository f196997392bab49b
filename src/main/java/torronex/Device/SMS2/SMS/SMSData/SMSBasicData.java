package torronex.Device.SMS2.SMS.SMSData;

import torronex.Device.SMS2.SMS2Device;
import torronex.Tools.Toolbox;

// Grundidee siehe Kommentar am Dateiende
public abstract class SMSBasicData {
	
	protected SMS2Device smsDevice = null;

	public SMSBasicData(SMS2Device smsDevice) {
		this.smsDevice = smsDevice;
	}
	
	
	/**
	 * Liefert die Nachricht zum Schreiben der Daten:<br>
	 String ret = "PARA*X"; X = Nummer dieser Klasse<br>
     <br><br>
	 * @see torronex.Device.SMS2.SMS2Device
	 * @return Message zum Schreiben der Daten
	 */
	public abstract String getWriteRequest();
	
	/**
	 * Liefert die ensprechende Datenmodul-Nummer für PARA*<br>
	 * @return Datenmodul-Nummer
	 */
	public abstract int getType();
	
	/**
	 * Wandelt Text ins Objekt<br>
	 * Muss im Unterobjekt implementiert werden, wenn ein allgemeiner SMS-Text ins Objekt gescheuselt werden soll<br><br>
	 * @param smsText Text des Datenmoduls<br><br>
	 */
	public abstract void initSMSText(String smsText);
	
	/**
	 * Wandelt int to String und füllt mit Nullen bis zur Länge<br><br>
	 * @param nr Nummer
	 * @param length Länge
	 * @return String mit führenden Nullen
	 */
	protected String getFixBytes(int nr, int length) {
		return getFixBytes(nr + "", length); 
	}

	/**
	 * Liefert die Nachricht zum Lesen der Daten:<br>
	 String ret = "PARA*X;"; X = Nummer dieser Klasse
     <br><br>
	 * @return Message zum Lesen der Daten
	 */
	public String getReadRequest() {
		return "PARA*" + getType() + ";";
	}
	
	
	/**
	 * Fixed-width field: left-padded with '0' and cut to its first length characters. For example,
	 * ("42",4) gives "0042" and ("123456",4) gives "1234".
	 */
	protected String getFixBytes(String text, int length) {
		String ret = Toolbox.nvl(text).trim();
		while (ret.length() < length) {
			ret = "0" + ret;
		}
		if (ret.length() > length)
			ret = ret.substring(0, length);
		return ret;
	}

	/**
	 * Variable field: cut to at most length characters and ended by ';' for getNextText to read
	 * back. A ';' inside the text would end the field early.
	 */
	protected String getFlexBytes(String text, int length) {
		String ret = Toolbox.nvl(text).trim();
		if (ret.length() > length)
			ret = ret.substring(0, length);
		return ret + ";";
	}

	
	protected String readText(String text, int start, int length) {
		return text.substring(start, start + length).trim();
	}
	
	/**
	 * Reads at an absolute position and leaves basicText untouched. A non-numeric field gives 0
	 * after the stack trace is printed.
	 */
	protected int readInt(String text, int start, int length) {
		int ret = 0;
		String t = readText(text, start, length);
		
		try {
			ret = Integer.parseInt(t);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	
	/**
	 * Unparsed remainder of the text. Every read below consumes from its front, so fields must be
	 * read in the order they were written.
	 */
	String basicText = null;
	int basicPosition = 0;
	
	/**
	 * Übernimmt Text und verwaltet diesen<br>
	 * Nutzung in Unterklassen, um auf einem Text z.B. mehrere Bytes
	 * nacheinander ins Objekt weiterzureichen (Achtung: Muss in Sub-Obj. entsprechend verwendet werden)<br><br>
	 * @param basicText Text der aufgeteilt werden soll
	 */
	public void initBasicText(String basicText) {
		this.basicText = basicText;
	}
	
	/**
	 * Liefert die Textnachricht zurück
	 * @param length Länge der Nachricht
	 * @return Text
	 */
	protected String readBasicText(int length) {
		// Throws StringIndexOutOfBoundsException if fewer than length characters remain.
		String t = basicText.substring(0, length);
		basicText = basicText.substring(length);
		return t;
	}
	
	
	/**
	 * Liest die Zahl bis zum nächsten Strichpunkt und entfernt danach den Strichpunkt.<br>
	 * Es <u>muss</u> ein Strichpunkt im restlichen Text stehen.
	 * @return Zahl bis zum nächsten Strichpunkt
	 */
	public int getNextInt() {
		// Without a ';' in the remainder, indexOf gives -1 and the read throws. The same happens
		// for getNextText.
		int ret = 0;
		//<z1>;<z2>;<int><text>*
		// bis zum nächsten ; lesen
		int l = basicText.indexOf(";");
		// und daraus den Wert bilden
		ret = getInt(l);
		// Strichpunkt entfernen
		basicText = basicText.trim().substring(1);
		return ret;
	}

	/**
	 * Liest den Text bis zum nächsten Strichpunkt und entfernt danach den Strichpunkt.<br>
	 * Pattern: "1234567890;1234567890;"<br>
	 * Ergebnis:<br>
	 * getNextText = 1234567890<br>
	 * getNextText = 1234567890<br><br>
	 * Es <u>muss</u> ein Strichpunkt im restlichen Text stehen.
	 * @return Text bis zum nächsten Strichpunkt
	 */
	public String getNextText() {
		String ret = null;
		// An empty field such as ";;" yields "". The returned text is not trimmed.
		int l = basicText.indexOf(";");
		ret = readBasicText(l);
		// The remainder now starts with ';'. trim also drops whitespace at its far end before the
		// ';' is cut off.
		basicText = basicText.trim().substring(1);
		return ret;
	}
	
	
	/**
	 * Liest eine Zahl der angegebenen Länge aus dem Text.<br>
	 * Bei leerem oder ungültigem Wert wird 0 geliefert.
	 * @param length Länge
	 * @return gelesene Zahl
	 */
	public int getInt(int length) {
		int ret = 0;
		// nur bis zu einem bestimmten Wert lesen
		String value = readBasicText(length);
		try {
			// An empty field gives 0 without parsing. A non-numeric one, including one with
			// spaces, gives 0 after the stack trace is printed.
			if (value.length() > 0)
				ret = Integer.parseInt(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Liefert text zurück<br>
	 * @param length Länge
	 * @return Text
	 */
	public String getText(int length) {
		String ret = readBasicText(length);
		return ret;
	}
		
}

/*

Grundidee:
für jede Nummer des Datenmoduls (<x>) gibt es eine eigene Klasse (SMSData<x>), welche den Text
lesen und schreiben kann.

Beispiel: 
Datenmodul: 1
dann wird die Klasse SMSData1 benötigt

 */
