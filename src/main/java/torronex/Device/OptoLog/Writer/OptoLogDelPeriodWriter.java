package torronex.Device.OptoLog.Writer;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogRequest;

public class OptoLogDelPeriodWriter extends OptoLogBasicWriter{

  public OptoLogDelPeriodWriter(OptoLogDevice device){
   super(device,"OptoLogDelPeriodWriter_" + device.getName());
 }
  public byte[] getSequence(){
    char[] writeSequence = new char[]{'S',deviceAddress,'\u0007'};
    OptoLogRequest para = new OptoLogRequest(writeSequence);
    return para.getData();
  }

  public void deviceReceive(byte[] data){
    if (data!= null && data.length > 0){
      try{
        if (uInt(data[0]) == WRITE_OK){
          received = true;
          device.dataChanged(this, OptoLogDevice.CHANGE_DEL_PERIOD);
          write("OK\r\n");
        }else{
          writeError(this,0,"set time failed");
        }

      }catch(Exception ex){
        writeError(this,0,"set time failed");
        ex.printStackTrace();
      }
    }else{
      writeError(this,0,"set time failed");
    }
    stopIt();
  }
}
