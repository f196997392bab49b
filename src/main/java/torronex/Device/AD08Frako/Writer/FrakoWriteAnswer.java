/*
 * Parses and validates a reply frame. Byte 0 holds a length, byte 1 an error code, and all bytes
 * together must sum to zero modulo 256. The constructor fills these fields only when the checksum
 * holds and sets crcError otherwise. getCRC computes the final byte that makes a frame pass, and
 * getErrorText maps error codes to German messages.
 */
package torronex.Device.AD08Frako.Writer;

import torronex.Debug;
import torronex.Device.Common.BitTool;

public class FrakoWriteAnswer {

	protected byte[] data=null;
	int dataLength=0;
	boolean crcError=false;
	int errorCode=0;
	public FrakoWriteAnswer(byte[] receivedData){
		data=receivedData;
		// If the frame is null, too short or fails the checksum, dataLength and errorCode stay 0,
		// so callers testing getErrorCode()>0 see no device error.
		if (data!=null && data.length>2 && checkCRC()){
			dataLength=BitTool.uInt(data[0]);
			errorCode=BitTool.uInt(data[1]);
		} else
			crcError=true;		
	}
	
	/**
	 * Adds every byte using byte arithmetic, so the sum wraps modulo 256, and a valid frame totals
	 * 0. It needs non-null data, or it throws a NullPointerException.
	 */
	public boolean checkCRC(){
		//CRC = Summe aller ie Bytes der Antwort, wobei die 2er-Komplementbildung beachtet wird.
		//Ergebnis ist 0, wenn CRC OK.
		byte ret=0;
		
		for (int i=0; i< data.length;i++){
			ret += data[i];
		}
		if (ret==0)
			return true;
		else
			return false;
	}

	/**
	 * Reads data[0] directly instead of the field, so it works even after a checksum failure but
	 * throws on null or empty data.
	 */
	public int getDataLength() {
		return BitTool.uInt(data[0]);
	}
	
	public byte[] getData(){
		return data;
	}
	
	/**
	 * Sums every byte except the last slot and returns the negation of that sum, meant for the
	 * final byte. For example, 0x01 and 0x05 sum to 6, giving -6 (0xFA), and 1+5-6 wraps to 0, so
	 * checkCRC passes.
	 */
	public static byte getCRC(byte[] data){
		byte ret=0;
		for (int i=0; i< data.length-1;i++){
			ret += data[i];
		}
		ret = (byte)(-BitTool.uInt(ret));
		return ret;
	}
	/**
	 * Builds that sample frame, parses it, and prints the bytes, the crcError flag (false) and the
	 * error code (5).
	 */
	public static void main(String[] args) {
		
		byte[] frame=new byte[3];
		frame[0]=0x01;
		frame[1]=0x05;
		frame[2]=FrakoWriteAnswer.getCRC(frame);
		
		FrakoWriteAnswer frakoAnswer = new FrakoWriteAnswer(frame);
		
		
		Debug.init();
		BitTool.show(frakoAnswer.getData());
		Debug.println("frakoAnswer:"+frakoAnswer.isCrcError()+" "+frakoAnswer.getErrorCode());

		
		
	}

	/**
	 * @return Returns the crcError.
	 */
	public boolean isCrcError() {
		return crcError;
	}

	/**
	 * Codes not listed return an empty string, and 0xFE and 0xFF share one message.
	 */
	public synchronized String getErrorText() {
		String text="";
		switch (errorCode){
		case 0x001:  text = "P-Net Slave ist nicht erreichbar";break;
		case 0x002:  text = "Fehlerhafte P-NetVerbindung";break;
		
 		case 0x00A:  text = "Falscher Datentyp";break;
		
 		case 0x00C:  text = "Fehler in der Datenlänge";break;

 		case 0x010:  text = "Byte 1 des RK512-Protokolls war nicht 00h";break;

 		case 0x014:  text = "Der geforderte Datenbaustein ist nicht vorhanden";break;
 		case 0x016:  text = "Der RK 512-Befehl war weder lesen noch schreiben";break;

 		case 0x031:  text = "P-Net Slave ist augenblicklich busy";break;
 		case 0x032:  text = "Datenbaustein oder Datenworte sind busy";break;
 		case 0x034:  text = "Die angegebene Datenanzahl stimmt nicht mit den empfangenen Daten überein";break;
 		case 0x036:  text = "Datenbaustein ist schreib-und lesegeschützt";break;
		case 0x0FE:  text = "Die Protokolllänge oder die Längenangabe stimmt nicht";break;
	    case 0x0FF:  text = "Die Protokolllänge oder die Längenangabe stimmt nicht";break;
		default:
			break;
		}
		return text;
	}

	
	public int getErrorCode() {
		return errorCode;
	}
	
	
}
