/*
 * Writes the serial number into the logger. getSequence fills a request sized with 15 under
 * command 0xfd, with the device's serial number at 7 and the fixed text OPTOLOG at 15.
 * deviceReceive reports CHANGE_SERIAL once the reply opens with WRITE_OK.
 */
package torronex.Device.OptoLog.Writer;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogRequest;

public class OptoLogSerialWriter extends OptoLogBasicWriter{

  public OptoLogSerialWriter(OptoLogDevice device){
    super(device,"Opto" + "log" + "SerialWriter" + device.getName());
  }

  public byte[] getSequence(){
    char[] writeSequence = new char[]{'S',deviceAddress,'\u00fd'};
    OptoLogRequest para = new OptoLogRequest(writeSequence,15);
    para.setStringAbs(7,device.getSerialNr());
    para.setStringAbs(15,"OPTOLOG");
    return para.getData();
  }

  public void deviceReceive(byte[] data){
    if (data!= null && data.length > 0){
      try{
        if (uInt(data[0]) == WRITE_OK){
          received = true;
          device.dataChanged(this, OptoLogDevice.CHANGE_SERIAL);
          write("OK\r\n");
        }else{
          writeError(this,0,"set text failed");
        }
      }catch(Exception ex){
        writeError(this,0,"set text failed");
        ex.printStackTrace();
      }
    }else{
      writeError(this,0,"set text failed");
    }

    // Called after every branch, including the error ones.
    stopIt();
  }


}
