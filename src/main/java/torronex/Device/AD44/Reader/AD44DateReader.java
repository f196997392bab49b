/*
 * Reads the device clock from two holding registers at 0x00fa. After startReading sends the
 * request, deviceReceive checks for an echo first, then for a Modbus error reply, then the CRC. A
 * good reply sets the device time from the registers, notifies the device with update ID 1 and
 * sets dataOK, which ends the base class's retry loop.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44DateReader extends AD44BasicReader{
  public AD44DateReader(AD44Device _Device) {
    super(_Device, "AD44DateReader_" + _Device.getName() );
  }


  public ModbusRequest getSequence(){
      ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 0x00fa,2);

      return para;
  }

    public void deviceReceive(byte[] data){
      device.getPort().setTimeOutListener(null);//Gehe davon aus dass Daten da sind

        if (data != null && data.length > 3) {
          try {
            ModbusResponseRegister para = new ModbusResponseRegister(device, data);
            // An echo is only reported here; stopIt() is not called, so the attempt counts as
            // failed and may be retried.
            if(isEcho(data)){
              /** @todo Hier wird ein Echo behandelt */
              writeError(this, 0, "Error echo!\r\n");
            }else if(para.isError()){
              // A stored error code ends the base class's retries after this attempt.
              lastError = para.getErrorCode();
              writeErrorModbus(this, para.getErrorCode());
            }else{
              if(para.checkCRC()){
            //Lese die Uhrzeit des Geräts:
                device.setTime(para.getRegisterTime(0));
                device.dataChanged(this, 1);
                dataOK = true;
              }else{
                writeError(this, 0, "CheckSum failed\r\n");
              }
            }
          }catch( Exception ex){
            writeError(this, 0, "init failed\r\n");
            ex.printStackTrace();
          }
        }else{
          writeError(this, 0, "CheckSum failed\r\n");
        }
      received = true;
    }
}
