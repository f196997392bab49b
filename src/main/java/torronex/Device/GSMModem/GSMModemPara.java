package torronex.Device.GSMModem;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Tools.Toolbox;

/**
 *
 * GSM Device parameters
 *
 * Default structure :
 *
 * 3 Bytes header: 0D 2D 2D (the first byte holds the length)
 * 5 Bytes data: 00 00 00 00 00
 * 2 Bytes CRC: 0C 0C
 * 3 Bytes end: 7E 7E 7E
 *
 * Strings added with addString are inserted zero-terminated
 * behind the data bytes.
 */


public class GSMModemPara {
    /**
     * Layout: [0] length, [1..2] header, [3..7] data, zero-terminated strings, 2 CRC bytes, 3 end
     * bytes.
     */
    protected byte[] data = null ;
    /**
     * setByte/getByte index relative to the first data byte: setByte(0, x) writes data[3].
     */
    int OFFSET = 3 ;
    int POS_LENGTH = 0 ;

    /**
     * initialize with a new parameterfile
     */
    public GSMModemPara() {
        data = new byte[13] ;
        data[0] = 13 ;
        data[1] = 45 ;
        data[2] = 45 ;
        data[3] = 0 ;
        data[4] = 0 ;
        data[5] = 0 ;
        data[6] = 0 ;
        data[7] = 0 ;
        data[8] = 12 ;
        data[9] = 12 ;
        data[10] = 126 ;
        data[11] = 126 ;
        data[12] = 126 ;
    }

    /**
     * set a int as Byte
     * @param pos int
     * @param b int
     */
    public void setByte(int pos, int b) {
        // With the default layout pos 0..4 are the data bytes; pos 5 and up reach the string area
        // or the CRC.
        data[pos + OFFSET ] = BitTool.convertToByte(b) ;
    }

    /**
     * to set a string add it to the list
     * @param text String
     */
    public void addString(String text) {
        byte[] s = text.getBytes() ;
        byte [] buffer = new byte[data.length + s.length + 1] ;
        int zeroCount = 0 ;
        // The scan starts at index 8 and leaves startPos behind the last zero found, so each
        // string is appended after the previous one. Default: no zero from index 8 on, so
        // "Hallo\0" goes to 8..13 and the array grows from 13 to 19 bytes.
        int startPos = 8 ;

        for (int i = startPos ; i < data.length - 5 ; i ++ ) {
            if (data[i] == 0)  {
                zeroCount ++ ;
                startPos = i+1 ; // Hinweis setzt nach 0 wieder ein !!!
            }
        }

        System.arraycopy(data, 0, buffer, 0, startPos);
        System.arraycopy(s, 0, buffer, startPos, s.length);
        buffer[startPos + s.length] = 0 ;
        // The CRC and end bytes move behind the new string.
        System.arraycopy(data, startPos,buffer, startPos + s.length +1, data.length - startPos);

        data = buffer ;
    }

    /**
     * a current Parameter file
     * will be added
     * @param d byte[]
     */
    public GSMModemPara(byte[] d) {
        // An answer starting with 0x7E loses its first 3 bytes; everything else is copied
        // unchanged. A null array throws.
        if (d.length > 3) {
            if (d[0] == (byte) 0x7e) {
                data = new byte[d.length - 3] ;
                System.arraycopy(d, 3, data, 0, d.length - 3);
            } else {
                data = new byte[d.length] ;
                System.arraycopy(d, 0, data, 0, d.length );
            }
        }
        else {
            data = new byte[d.length] ;
            System.arraycopy(d, 0, data, 0, d.length );
        }
    }

    /**
     * returns the parameter data as byte[]
     * @return byte[]
     */
    public byte[] getData() {
        // The length byte holds the total length minus one: 13 bytes give 12. It must be set
        // before the CRC, because the CRC includes it.
        data[0] = BitTool.convertToByte(data.length -1) ;
        // The last 5 bytes are 2 CRC bytes and 3 end bytes, so the CRC starts at length - 5.
        System.arraycopy(getCRC(), 0, data, data.length - 5, 2); // 2 bytes CRC !!!
        return data ;
    }

    /**
     * calculates the CRC bytes as byte[] all
     * required data mus be set before
     * @return byte[]
     */
    public synchronized byte[] getCRC() {
        short crc = 0 ;
        // Sum over index 0 up to, but not including, the CRC. Default after getData: 12 + 45 + 45
        // + 0 = 102.
        crc = calcCRC(POS_LENGTH, data.length - 5) ;
        return BitTool.getBytes(crc) ;
    }

    /**
     * Checks the CRC with the given CRC bytes
     * @return true if crc is correct
     */
    public boolean checkCRC() {
        // Arrays of 6 bytes or fewer never pass.
        if (data.length > 6) {
            byte[] b1 = getCRC() ;
            byte[] b2 = new byte[2] ;
            System.arraycopy(data,data.length - 5, b2, 0, 2);
            if (b1[0] == b2[0] && b1[1]== b2[1] ) return true ;
            else return false ;
        }
        return false ;
    }

    /**
     * calculates and CRC from the data between from and till position
     * @param from int
     * @param till int
     * @return short
     */
    public synchronized short calcCRC(int from, int till) {
        // Bytes are added signed, and the short sum wraps without error. An index outside the
        // array makes the whole result 0.
        short sCRC=0 ;
        try {
            for (int i = from ; i < till; i++)
                sCRC += (short)(data[i]);
            return sCRC ;
        } catch (ArrayIndexOutOfBoundsException ex) {
            return 0 ;
        }
    }

    /**
    * gibt das Byte an der angegebenen Stelle als Char zurück
    * @param start int
    * @return char
    */
    public char getByteAsChar(int start) {
        byte[] b = new byte[1] ;
        System.arraycopy(data, start + OFFSET , b, 0, 1) ;
        return BitTool.readChar(b) ;
    }

    /**
    * returns the byte at the given position
    * The Offset is already calculated by the method
    * @param start int
    * @return byte
    */
    public byte getByte(int start) {
        byte[] b = new byte[1] ;
        System.arraycopy(data, start + OFFSET , b, 0, 1) ;
        return b[0] ;
    }

    /**
     * returns a string from the parameter file
     * @param index int
     * @return String
     */
    public String getString(int index) {
        String ret = "" ;

        // Starting at -1 makes the first zero match index 0. Strings are counted from index 8, the
        // same start addString uses. An index with no matching string returns "".
        int zeroCount = -1 ;
        int startPos = 8 ;
        byte[] buffer = null ;


        for (int i = 8 ; i < data.length ; i ++ ) {
            if (data[i] == 0)  {
                if (++zeroCount == index) {
                    int l = i - startPos ;
                    buffer = new byte[l] ;

                    System.arraycopy(data, startPos, buffer, 0, l);

                    ret = new String(buffer, Toolbox.getDefaultCharset()) ;
                } else
                    startPos = i+1 ; // Hinweis setzt nach 0 wieder ein !!!
            }
        }
        return ret ;
    }

    public static void main(String[] args) {
        Debug.init() ;


        GSMModemPara p = new GSMModemPara() ;
        p.setByte(0, 1) ;
        p.setByte(1, 2) ;
        p.setByte(2, 3) ;
        p.setByte(3, 4) ;
        p.setByte(4, 5) ;
        p.addString("Hallo") ;
        p.addString("ABCD") ;
        p.addString("12345") ;
        BitTool.show(p.getData()) ;
        Debug.println("V1"+p.getString(0)) ;
        Debug.println("V2"+p.getString(1)) ;
        Debug.println("V3"+p.getString(2)) ;
    }
}
