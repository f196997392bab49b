/*
 * Uploads the device's system parameter block. Its bytes from device.getSysPara are copied into a
 * request sized to their length under command '%', and a WRITE_OK reply reports CHANGE_SYSPARA to
 * the device.
 */
package torronex.Device.OptoLog.Writer;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogRequest;

public class OptoLogSysParaWriter extends OptoLogBasicWriter{

  public OptoLogSysParaWriter(OptoLogDevice device){
    super(device,"OptoLogSysParaWriter_" + device.getName());
  }

  public byte[] getSequence(){
    char[] writeSequence = new char[]{'S',deviceAddress,'%'};
    // The payload size follows the block, so a longer block yields a longer frame.
    byte[] b = device.getSysPara().getData();
    OptoLogRequest para = new OptoLogRequest(writeSequence,b.length);
    para.setBytes(7,b);
    return para.getData();

  }

  public void deviceReceive(byte[] data){
    if (data!= null && data.length > 0){
      try{
        if (uInt(data[0]) == WRITE_OK){
          received = true;
          device.dataChanged(this, OptoLogDevice.CHANGE_SYSPARA);
          write("OK\r\n");
        }else{
          writeError(this,0,"set syspara failed");
        }

      }catch(Exception ex){
        writeError(this,0,"set syspara failed");
        ex.printStackTrace();
      }
    }else{
      writeError(this,0,"set syspara failed");
    }
    stopIt();
  }

}
