/*
 * Builds the 16-byte initialisation frame that ZEMPeriodDataReader sends before fetching records:
 * byte 0 is fixed at 0x1B, the setters fill positions 1 to 13, and getData writes the length byte
 * and the checksum last.
 */
package torronex.Device.ZEM.Reader;

import torronex.Device.Common.BitTool;

public class DataInitRequest{
  byte[] data = null;
  public DataInitRequest(){
    data = new byte[16];
    data[0] = 0x1B;
  }
  public void setGruppennummer(int g) {
    data[1] = BitTool.convertToByte(g);
  }
  public void setAdresse(int a) {
    data[2] = BitTool.convertToByte(a);
  }
  /**
   * Null changes nothing and an empty string writes four zero bytes. Longer strings keep their
   * first four characters and shorter ones are left-padded with '0', so "12" becomes "0012".
   */
  public void setPasswort(String p) {
    if (p != null) {
      if (p.length() == 0) {
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
          b[i] = (byte) 00;
        }
        setPasswort(b);
        return;
      }
      if (p.length() > 4) {
        p = p.substring(0, 4);
      }
      else if (p.length() < 4) {
        while (p.length() < 4) {
          p = "0" + p;
        }
      }
      byte[] b = p.getBytes();
      setPasswort(b);
    }
  }
  public void setPasswort(byte[] b) {
    data[3] = b[0];
    data[4] = b[1];
    data[5] = b[2];
    data[6] = b[3];
  }
  public void setLaenge(int l) {
    data[7] = BitTool.convertToByte(l);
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
  public void setKanal(int k){
    data[9] = BitTool.convertToByte(k);
  }
  public void setMessdatentyp(int k){
    data[8] = BitTool.convertToByte(k);
  }
 public void setStartTag(int k){
    data[10] = BitTool.convertToByte(k);
  }
  public void setStartMonat(int k){
    data[11] = BitTool.convertToByte(k);
  }
  public void setEndeTag(int k){
    data[12] = BitTool.convertToByte(k);
  }
  public void setEndeMonat(int k){
    data[13] = BitTool.convertToByte(k);
  }

  public byte[] getData(){
    // The length is set before the sum so that the sum includes it: 16-8-2 gives 6, the payload
    // bytes 8 to 13. Setters called after getData leave a stale checksum in the returned array.
    setLaenge(data.length-8-2);
    byte[] crc = getCRC();
    data[data.length-2] = crc[1];
    data[data.length-1] = crc[0];
    return data;
  }
}
