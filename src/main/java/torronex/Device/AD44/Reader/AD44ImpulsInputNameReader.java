/*
 * Reads the names of the four impulse inputs from 32 holding registers at 0x013C into the device's
 * ImpulsInput object. deviceReceive reports an echo and stores a Modbus error code in lastError.
 * After a valid CRC it stores the names, marks the inputs as read, notifies the device with update
 * ID 0x013c and sets dataOK.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.ImpulsInput;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44ImpulsInputNameReader extends AD44BasicReader{
  public AD44ImpulsInputNameReader(AD44Device _Device) {
    super(_Device, "AD44ImpulsInputNameReader_" + _Device.getName() );
  }

  public ModbusRequest getSequence(){
      ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 0x013C,32);

      return para;
  }

    public void deviceReceive(byte[] data){
      device.getPort().setTimeOutListener(null);//Gehe davon aus dass Daten da sind
        if (data != null && data.length > 3) {
          try {
            ModbusResponseRegister para = new ModbusResponseRegister(device, data);
            // An echo is only reported; stopIt() is not called, so the attempt counts as failed
            // and may be retried.
            if(isEcho(data)){
              /** @todo Hier wird ein Echo behandelt */
              writeError(this, 0, "Error echo!\r\n");
            }else if(para.isError()){
             lastError = para.getErrorCode();
             writeErrorModbus(this, para.getErrorCode());
         
         }
            else if(para.checkCRC()){
            //Lese die Namen der vier Impulseingänge:
              ImpulsInput impulsInput = device.getImpulsInput();
              // Each name takes eight registers: input 0 uses registers 0-7, input 1 uses 8-15,
              // input 2 uses 16-23 and input 3 uses 24-31, which covers all 32 registers
              // requested.
              impulsInput.setImpulsName(0, para.getRegisterText(0, 8));
              impulsInput.setImpulsName(1, para.getRegisterText(8, 8));
              impulsInput.setImpulsName(2, para.getRegisterText(16, 8));
              impulsInput.setImpulsName(3, para.getRegisterText(24, 8));
              impulsInput.setReaded(true);
              
              device.dataChanged(this, 0x013c);
                dataOK = true;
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
    }
}
