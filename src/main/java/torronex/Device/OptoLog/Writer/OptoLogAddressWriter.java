/*
 * Asks the logger to switch to a new bus address. getSequence frames 'S', the current address, '#'
 * and the new address. deviceReceive applies the new address to the device only when the reply
 * opens with WRITE_OK, then notifies listeners with CHANGE_ADDRESS. Every reply path ends in
 * stopIt.
 */
package torronex.Device.OptoLog.Writer;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogRequest;

public class OptoLogAddressWriter extends OptoLogBasicWriter{

  char newAddress = 0;

  public OptoLogAddressWriter(OptoLogDevice device,char address){
    super(device,"OptoLogAddressWriter_" + device.getName());
    newAddress = address;
  }

  public byte[] getSequence(){
    char[] writeSequence = new char[]{'S',deviceAddress,'#',newAddress};
    OptoLogRequest para = new OptoLogRequest(writeSequence);
    return para.getData();
  }

  public void deviceReceive(byte[] data){
    if (data!= null && data.length > 0){
      try{
        if (uInt(data[0]) == WRITE_OK){
          received = true;
          // Set before dataChanged, so listeners already see the new address when they are
          // notified.
          device.setDeviceAddress(newAddress);
          write("OK\r\n");
          device.dataChanged(this, OptoLogDevice.CHANGE_ADDRESS);
        }else{
          writeError(this,0,"set address failed");
        }
      }catch(Exception ex){
        writeError(this,0,"set address failed");
        ex.printStackTrace();
      }
    }else{
      writeError(this,0,"set address failed");
    }
    stopIt();
  }
}
