/*
 * Runs a Modbus diagnostic request with the sub-function given at construction and stores the
 * returned counter in the device's AD44Diag object. deviceReceive checks for a Modbus error reply
 * first. An echo of the request is accepted as an answer without a CRC check; otherwise the CRC
 * must match. In both accepted cases the first value of the reply goes to the counter chosen by
 * subFunction, dataOK is set and the device is notified with update ID 123547.
 */
package torronex.Device.AD44.Reader;

import torronex.Debug;
import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusDiagRequest;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseDiag;

public class AD44DiagReader extends AD44BasicReader {
  /**
   * Diagnostic sub-function code from the constructor; only 0x0b, 0x0c, 0x0d and 0x0e select a
   * counter below.
   */
  int subFunction = 0;
  public AD44DiagReader(AD44Device _Device, int id) {
    super(_Device, "AD44DiagReader_" + _Device.getName() );
    this.subFunction = id;
  }


  public ModbusRequest getSequence(){
      //Aufruf des Diagnostic Befehls mit der gewählten Unterfunktion
      ModbusDiagRequest para = new ModbusDiagRequest(device, subFunction);

      return para;
  }

    public void deviceReceive(byte[] data){
      
      Debug.println("Ad44 ok" + (data == null ? 0 : data.length));
      device.getPort().setTimeOutListener(null);//Gehe davon aus dass Daten da sind

        if (data != null && data.length > 3) {
          try {
            ModbusResponseDiag para = new ModbusResponseDiag(device, data);
            if(para.isError()){
           lastError = para.getErrorCode();
           writeErrorModbus(this, para.getErrorCode());
         
         }
            else if(isEcho(data)){
            //Ein Echo gilt bei der Diagnose als gültige Antwort:
              
              int v = para.getCharFromIndex(0);
              // For example, 0x0d writes v to the exception error count. Any other code stores
              // nothing but still sets dataOK and notifies the device.
              switch(subFunction){
                case 0x0b:device.getAD44Diag().setMessageCount(v);break;
                case 0x0c:device.getAD44Diag().setCommunictationErrorCount(v);break;
                case 0x0d:device.getAD44Diag().setExeptionErrorCount(v);break;
                case 0x0e:device.getAD44Diag().setSlaveMessageCount(v);break;
              }
                dataOK = true;
                device.dataChanged(this, 123547);
            }else if(para.checkCRC()){
              
              int v = para.getCharFromIndex(0);
              // Same mapping as the echo branch, reached only when the reply differs from the
              // request and its CRC matches.
              switch(subFunction){
                case 0x0b:device.getAD44Diag().setMessageCount(v);break;
                case 0x0c:device.getAD44Diag().setCommunictationErrorCount(v);break;
                case 0x0d:device.getAD44Diag().setExeptionErrorCount(v);break;
                case 0x0e:device.getAD44Diag().setSlaveMessageCount(v);break;
              }
                dataOK = true;
                device.dataChanged(this, 123547);
            }else{
              writeError(this, 0, "CheckSum failed\r\n");
            }
          }catch( Exception ex){
            writeError(this, 0, "init failed");
            ex.printStackTrace();
          }
        }else{
          writeError(this, 0, "CheckSum failed");
        }
      received = true;
    }
}
