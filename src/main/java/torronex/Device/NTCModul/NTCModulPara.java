package torronex.Device.NTCModul;

import torronex.Debug;
import torronex.Device.Common.BitTool;

/**
 * Holds one telegram as a byte array. Parameter reads are relative to OFFSET, so the same getters
 * work for built and for received telegrams.
 */
public class NTCModulPara {

    final public static short MLG = (short) 33800;
    final public static short MTT = 0x1021;
    final public static short M16 = (short) 40961;
    final public static short CRC_L = 0;
    final public static short CRC_R = 1;

    //Der Parameter Teil beginnt an der Stelle 9 des Befehl byte Arrays
    protected byte[] data = null;
    /**
     * Index where the parameter part starts. It stays 9 for built commands, and the receiving
     * constructor may lower it to 8.
     */
    int OFFSET = 9;

    /**
     *Baut einen Initialisierungsbefehl
     */
    public NTCModulPara() {
        // Ten bytes in all. Index 8 is the checksum slot that getData overwrites, and index 9
        // holds the end byte 0x16.
        data = new byte[10];
        data[0] = 0x01;
        data[1] = 0x68;
        data[2] = 0x03;
        data[3] = 0x03;
        data[4] = 0x68;
        data[5] = 0x53;
        data[6] = BitTool.convertToByte(160);
        data[7] = BitTool.convertToByte(131);
        // This value is only a start value, because every getData call replaces the byte at
        // length-2 with the computed sum.
        data[data.length - 2] = 0x76;
        data[data.length - 1] = 0x16;
    }

    public void setAddress(int address) {
        // Index 6 lies inside the checksum range (indices 5 to 7 for a built command), so call
        // getData only after setting the address.
        data[6] = BitTool.convertToByte(address);
    }

    /**
     *Stellt einen empfangenen Befehl zur Auswertung bereit
     *@param d Empfangener Befehl als ByteArray
     */
    public NTCModulPara(byte[] d) {
        data = new byte[d.length];
        // A telegram that lacks the leading 0x01 starts one byte earlier, so its parameter part
        // begins at 8. An empty array fails here on d[0].
        if (d[0] != 0x01) OFFSET = 8;
        System.arraycopy(d, 0, data, 0, d.length);
    }

    /**
     * Gibt das Befehl Array mit dem eingetragenen Checksummen-Byte zurück
     * @return Befehl Array
     */
    public byte[] getData() {
        // Writes the checksum into the byte at length-2 and returns the internal array itself, so
        // later changes to data show through it.
        System.arraycopy(getCRC(), 0, data, data.length - 2, 1);
        return data;
    }

    /**
     * Berechnet die 1-Byte Summen-Checksumme ab OFFSET-4 bis ohne die letzten 2 Byte
     *
     * @return byte[] Checksummen-Byte
     */
    synchronized public byte[] getCRC() {
        byte[] b = new byte[1];
        b[0] = 0;
        // Byte addition wraps modulo 256. With OFFSET 9 the sum covers indices 5 to 7, and with
        // OFFSET 8 it covers 4 up to length-3. If the array is too short for that range, the sum
        // is 0.
        for (int i = (OFFSET - 4); i < data.length - 2; i++)
            b[0] += data[i];
        return b;
    }

    /**
     * Prüft ob das Checksummen-Byte des Datenarrays gültig ist
     *
     */
    public boolean checkCRC() {
        // Arrays of 6 bytes or fewer always count as invalid.
        if (data.length > 6) {
            byte[] b1 = getCRC();
            byte[] b2 = new byte[1];
            b2[0] = data[data.length - 2];
            if (b1[0] == b2[0]) return true;
        }
        return false;
    }

    /**
     *Liest ein Byte als Zeichen
     *@param start Startposition im Parameter Teil
     *@return Zeichen
     */
    public char getByteAsChar(int start) {
        byte[] b = new byte[1];
        // Reads array index start+OFFSET. An index past the end throws
        // ArrayIndexOutOfBoundsException.
        System.arraycopy(data, start + OFFSET, b, 0, 1);
        return BitTool.readChar(b);
    }

    public byte getByte(int start) {
        byte[] b = new byte[1];
        System.arraycopy(data, start + OFFSET, b, 0, 1);
        return b[0];
    }

    /**
     *Liest zwei Byte (Low/High) als Zahl
     *@param start Startposition im Parameter Teil
     *@return Wert
     */
    public int getCharAsInt(int start) {
        byte[] b = new byte[2];
        System.arraycopy(data, start + OFFSET, b, 0, 2);
        return BitTool.readCharLowHigh(b);
    }

    public boolean[] getPresent() {
    	boolean[] b=new boolean[8];
    	byte d=getByte(0);
    	// Entry i tests bit 7-i, so the array lists the bits in reverse order.
    	for(int i=0;i<8;i++){
    		if(BitTool.isSet(d,7-i))b[i]=true;
    	}
        return b;
        
    }

    /**
     *Test mit einem Beispieltelegramm
     */
    public static void main(String[]args) {
        Debug.init();
        NTCModulPara p=new NTCModulPara();
        p.setAddress(160);
        // The test telegram starts with 0x68, so OFFSET becomes 8 and parameter byte 0 is test[8].
        // Parameter offsets 1 to 17 read the pairs test[9..10] up to test[25..26]. test[28] is the
        // checksum slot and test[29] the end byte.
        byte []test=new byte[30];
        test[0]=0x68;
        test[1]=0x68;
        test[2]=23;
        test[3]=23;
        test[4]=0x68;
        test[5]=8;
        test[6]=BitTool.convertToByte(160);
        test[7]=BitTool.convertToByte(131);
        test[8]=0;    	// p
        test[9]=1;      // t1
        test[10]=1;      
        test[11]=0;      
        test[12]=2;      
        test[13]=0;      
        test[14]=3;      
        test[15]=0;      
        test[16]=4;      
        test[17]=0;      
        test[18]=5;      
        test[19]=0;      
        test[20]=6;      
        test[21]=0;      
        test[22]=7;      
        test[23]=0;      
        test[24]=8;      
        test[25]=0;      
        test[26]=8;      
        test[27]=0;      
        test[28]=0x45;
        test[29]=0x16;
        NTCModulPara	t=new NTCModulPara(test);
        Debug.println("P:"+t.getByte(0));
        Debug.println("T1:"+t.getCharAsInt(1));
        Debug.println("T2:"+t.getCharAsInt(3));
        Debug.println("T3:"+t.getCharAsInt(5));
        Debug.println("T4:"+t.getCharAsInt(7));
        Debug.println("T5:"+t.getCharAsInt(9));
        Debug.println("T6:"+t.getCharAsInt(11));
        Debug.println("T7:"+t.getCharAsInt(13));
        Debug.println("T8:"+t.getCharAsInt(15));
        Debug.println("COUNT:"+t.getCharAsInt(17));
        boolean []pr=t.getPresent();
        for(int i=0;i<8;i++)
        	Debug.println("P:"+pr[i]);
    }

}
