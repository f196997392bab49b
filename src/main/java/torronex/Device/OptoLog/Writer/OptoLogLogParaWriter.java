/*
 * Uploads the parameter block of one load number. The block's bytes from device.getLoadPara are
 * copied into a request under command '\'' sized to their length, and a WRITE_OK reply reports
 * CHANGE_LOADPARA to the device.
 */
package torronex.Device.OptoLog.Writer;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogRequest;

public class OptoLogLogParaWriter extends OptoLogBasicWriter{

  char loadNr = 0;

  public OptoLogLogParaWriter(OptoLogDevice device,int loadNr){
    super(device,"OptoLogLogParaWriter_" + device.getName());
    // The int is narrowed to char, so only its low 16 bits select the load.
    this.loadNr = (char)loadNr;
  }

  public byte[] getSequence(){
    char[] writeSequence = {'S',deviceAddress,'\''};
    byte[] b = device.getLoadPara(loadNr).getData();
    OptoLogRequest para = new OptoLogRequest(writeSequence,b.length);
    para.setBytes(7,b);
    return para.getData();
  }


  public void deviceReceive(byte[] data){
    if (data!= null && data.length > 0){
      try{
        if (uInt(data[0]) == WRITE_OK){
          received = true;
          device.dataChanged(this, OptoLogDevice.CHANGE_LOADPARA);
          write("OK\r\n");
        }else{
          writeError(this,0,"set loadpara failed[no E5]");
        }

      }catch(Exception ex){
        writeError(this,0,"set loadpara failed");
        ex.printStackTrace();
      }
    }else{
      writeError(this,0,"loadpara failed");
    }
    stopIt();
  }

}
