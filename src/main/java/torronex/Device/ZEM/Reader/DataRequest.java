/*
 * Builds the 17-byte frame that asks the device for one block of records. Byte 0 is 0x1B, the
 * setters fill command, channel, type, record count and start handle, and getData puts the length
 * byte and a sum over bytes 1 to 14 into the last two bytes.
 */
package torronex.Device.ZEM.Reader;

import torronex.Device.Common.BitTool;

public class DataRequest{
  byte[] data = null;
  public DataRequest(){
    data = new byte[17];
    data[0] = 0x1B;
  }
  public void setGruppennummer(int g) {
    data[1] = BitTool.convertToByte(g);
  }
  public void setAdresse(int a) {
    data[2] = BitTool.convertToByte(a);
  }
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
  public void setBefehl(int k){
    data[8] = BitTool.convertToByte(k);
  }
  public void setKanal(int k){
    data[9] = BitTool.convertToByte(k);
  }
  public void setMessdatentyp(int k){
    data[10] = BitTool.convertToByte(k);
  }

  // two bytes, in reverse order of BitTool.getBytes
  public void setAnzahlDaten(int anzahl){
    // The char cast keeps only the low 16 bits, so 70000 is sent as 4464.
    byte[] b = BitTool.getBytes((char)anzahl);
    data[11] = b[1];
    data[12] = b[0];
  }
  public void setHandel(int handel){
    byte[] b = BitTool.getBytes((char)handel);
    data[13] = b[1];
    data[14] = b[0];
  }

  public byte[] getData(){
    // 17-8-2 gives 7, the payload bytes 8 to 14. The length goes in before the sum so it is
    // included, which means getData must come after every setter.
    setLaenge(data.length-8-2);
    byte[] crc = getCRC();
    data[data.length-2] = crc[1];
    data[data.length-1] = crc[0];
    return data;
  }
}
