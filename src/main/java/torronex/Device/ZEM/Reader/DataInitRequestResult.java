/*
 * Parses the device's reply to the initialisation frame. It drops one trailing 0x06 byte, reads
 * the record count at index 3 and the handle at index 5, and checks the two-byte sum the same way
 * the request classes build it.
 */
package torronex.Device.ZEM.Reader;

import torronex.Debug;
import torronex.Device.Common.BitTool;

public class DataInitRequestResult{
  byte[] data = null;
  public DataInitRequestResult(byte[] data){
    if(data != null && data.length > 0 && data[data.length-1] == 0x06){
      this.data = new byte[data.length-1];
      System.arraycopy(data,0,this.data,0,this.data.length);
    }else
      this.data = data;
  }
  public  int getAnzahDaten(){
     int ret = BitTool.readCharLowHigh(data,3);
     return ret;
  }
  public int getHandel(){
    return BitTool.readCharLowHigh(data,5);
  }

  public boolean checkCRC(){
    boolean ret = false;
    // Frames of two bytes or fewer fail. Otherwise bytes 1 to length-3 are summed and compared
    // with the last two bytes, crc[1] first.
    if(data.length > 2){
      byte[] crc = getCRC();
      if(data[data.length-2]==crc[1] && data[data.length-1]==crc[0])
         ret = true;
    }
    return ret;
  }
  public byte[] getCRC(){
    byte[] ret = new byte[2];
    char sum =  0;
    for(int i=1;i< data.length-2;i++){
      sum += BitTool.toChar(data[i]);
    }
    ret = BitTool.getBytes(sum);
    return ret;
  }

static public void main(String[] args){
    torronex.Debug.init();
    try {
        // After the trailing 0x06 is dropped, bytes 1 to 6 sum to 0x4D, which is the value stored
        // at index 7.
        byte[] data = new byte[]{0x1A,04,0x00,0x49,0x00,0x00,0x00,0x4D,0x00,0x6};
        BitTool.show(data);
        DataInitRequestResult d = new DataInitRequestResult(data);
        Debug.p("AnzahDaten: " + d.getAnzahDaten() + " Handel: " + d.getHandel() + " CRC:" + d.checkCRC());
        BitTool.show(d.getCRC());
    } catch (Exception e) {
        e.printStackTrace();
    }
    System.exit(0);
}
}
