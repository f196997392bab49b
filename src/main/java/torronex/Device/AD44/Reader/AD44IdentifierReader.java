/*
 * Reads the device identifier as text from nine holding registers at 0x00c7. deviceReceive calls
 * stopIt() on an echo of the request and stores a Modbus error code in lastError. After a valid
 * CRC it sets the identifier on the device, notifies it with update ID 20 and sets dataOK, so
 * startReading stops retrying.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44IdentifierReader extends AD44BasicReader {
  public AD44IdentifierReader(AD44Device _Device) {
    super(_Device, "AD44IdentifierReader_" + _Device.getName() );
  }


  public ModbusRequest getSequence(){
      ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 0x00c7,9);

      return para;
  }

    public void deviceReceive(byte[] data){

        // Unlike most readers here, the port's timeout listener is not cleared before parsing,
        // only after a good reply and at the end.
        if (data != null && data.length > 3) {
          try {
            ModbusResponseRegister para = new ModbusResponseRegister(device, data);
            if(isEcho(data)){
              /** @todo Hier wird ein Echo behandelt */
              writeError(this, 0, "Error echo!\r\n");
              stopIt();
            }else if(para.isError()){
              lastError = para.getErrorCode();
              writeErrorModbus(this,para.getErrorCode());
            }else if(para.checkCRC()){
            //Lese die Gerätekennung:
              String id = para.getRegisterText(0,9);
              device.setIdentifier(id);
              device.dataChanged(this, 20);
              dataOK = true;
              device.getPort().setTimeOutListener(null);//Gehe davon aus dass Daten da sind
            }else{
              writeError(this, 0, "CheckSum failed\r\n");
            
            }
          }catch( Exception ex){
            writeError(this, 0, "init failed\r\n");
            ex.printStackTrace();
          }
        }else{
          writeError(this, 0, "CheckSum failed\r\n");
        }
      received = true;
      device.getPort().setTimeOutListener(null);//Gehe davon aus dass Daten da sind
    }
}
