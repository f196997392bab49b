/*
 * Transfers a file to the logger in a two-stage exchange. The constructor reads the file into
 * memory. run sends a 25-byte start frame carrying the file's CRC and length, and only after the
 * first WRITE_OK reply streams the file in 100-byte blocks. It then re-attaches itself and waits
 * for a second WRITE_OK or a reply with '+' at index 1. e5Count tells the two replies apart, and
 * the finally block resets the device whatever happens.
 */
package torronex.Device.OptoLog.Writer;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.CRCCalculator;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Tools.Toolbox;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class OptoLogUpdateWriter extends OptoLogBasicWriter {

  File file = null;
  String fileName = null;

  byte[] fileData = null;
  /**
   * Stays 0 until the first WRITE_OK arrives and is 1 afterwards; it selects which reply
   * deviceReceive expects.
   */
  int e5Count = 0;


  public OptoLogUpdateWriter(OptoLogDevice device,String fileName) {
    super(device, "OptoLogUpdateWriter_" + device.getName());
    this.fileName = fileName;
    file = new File(fileName);
    initFile();
    e5Count = 0;
  }

  /**
   * Reads the whole file once, at construction. On an error the exception is printed and
   * fileData is left null.
   */
  public void initFile(){
    try{
      int length = (int)file.length();
      fileData = new byte[length];
      FileInputStream input = new FileInputStream(file);
      try {
        new DataInputStream(input).readFully(fileData,0,length);
      } finally {
        input.close();
      }
    }catch(Exception ex){fileData = null; ex.printStackTrace();}

  }

  public void run(){
    try {
      device.setReader(this);
      // A file that failed to load stops the run here, before anything is sent.
      if (fileData == null) {
        throw new Exception("Cannot read file " + fileName);
      }
      setEndFinder(getEndFinder());
      write("Send sequence. Wait...(max " + (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
      this.device.send(getSequence(), getEndFinder());
      if (received) {
        byte[] b = null;
        int length = fileData.length;
        // send the file in blocks of 100 bytes
        for (int i = 0; i < length; i += 100) {
          // A 250-byte file goes out as 0-100, 100-200 and a last block of 50 bytes.
          if (i + 100 < length) {
            b = new byte[100];
            write("WRITE " + i + " - " + (i + 100) + "\n");
            System.arraycopy(fileData, i, b, 0, 100);
          }
          else {
            int l = length - i;
            write("WRITE " + i + " - " + (i + l) + "\n");
            b = new byte[l];
            System.arraycopy(fileData, i, b, 0, l);
          }
          this.sleep(50);
          this.device.send(b);
        }
        received = false;
        write("PLEASE WAIT... \n");
      }
      active = true;
      received = false;
      // the first E5 stopped and detached this writer: attach it again for the final E5
      device.setReader(this);
      waitFor(20000);
    }
    catch (Exception q) {
      write("Error:" + q.getMessage() + "\r\n");
      q.printStackTrace();
    }
    finally {
      resetDevice();
      // Reports code 9999 when no final reply confirmed the transfer.
      if (!received){device.dataChanged(this,9999);}
    }
  }

  public byte[] getSequence() {
    char crc[] = this.getCRC(fileData);
    // The length is narrowed to char, so it travels as 16 bits, in whatever byte order
    // BitTool.getBytes uses.
    byte[] b = BitTool.getBytes((char)fileData.length);
    char[] fl = new char[2];
    fl[0] = (char)BitTool.uInt(b[0]);
    fl[1] = (char)BitTool.uInt(b[1]);
    char[] cs = new char[]{
                      0x68,0x13,0x13,0x68,0x53,deviceAddress,0xfe,'m','a','1','c','9','3','k','o','2','3',
                      crc[0],
                      crc[1],
                      0x32,0x54,
                      fl[0],
                      fl[1],
                      0,
                      0x16,
                      };
    char[] writeSequence = cs;

    // checksum over bytes 4..22, stored in byte 23
    for (int i = 4; i < writeSequence.length-2; i++) {
       // The sum is kept in a char and toBytes later keeps only the low 8 bits, so a sum of 0x1F3
       // is sent as 0xF3.
       writeSequence[writeSequence.length-2] += writeSequence[i];
    }

    return toBytes(writeSequence);
  }

  public byte[] toBytes(char[] chars){
    byte[] b = new byte[chars.length];
    for (int i=0;i<chars.length;i++){
      b[i] = (byte)(chars[i] & 0xff);
    }
    return b;
  }

  public void deviceReceive(byte[] data) {
    if (data != null && data.length > 0) {
      try {
        // The first WRITE_OK accepts the start frame and sets received, which lets run begin
        // streaming the blocks.
        if (e5Count == 0 && uInt(data[0]) == WRITE_OK) {
          received = true;
          write("E5 OK\r\n");
          e5Count++;
        }
        else if (e5Count == 1 && uInt(data[0]) == WRITE_OK){
          received = true;
          write("UPDATE OK\r\n");
        }
        else if (isPlusPlus(data)){
          write(new String(data,Toolbox.getDefaultCharset()) + "\r\n");
          received = true;
          write("UPDATE OK\r\n");
        }
        else{
            writeError(this,0,"NO E5 received");
        }
      }
      catch (Exception ex) {
        writeError(this, 0, "set relay failed");
        ex.printStackTrace();
      }
      // Clears the port's timeout listener after any non-empty reply.
      device.getPort().setTimeOutListener(null);
    }
    else {
      writeError(this, 0, "set relay failed");
    }
    stopIt();
  }

  public boolean isPlusPlus(byte[] data){
    boolean ret = false;
    if (data.length > 2 && data[1] == '+'){
      ret = true;
    }
    return ret;
  }

  public static synchronized char[] getCRC(byte[] data) {
    short crc = 0;
    char[] ret = new char[2];
    // CRC over the whole file with polynomial 0x1021 and start value 0, split into two unsigned
    // byte values for the start frame.
    crc = CRCCalculator.calcCRC(data, 0, data.length, (short) 0x1021, 0);
    byte[] b = BitTool.getBytes(crc);
    ret[0] = (char)BitTool.uInt(b[0]);
    ret[1] = (char)BitTool.uInt(b[1]);
    return ret;
  }

}
