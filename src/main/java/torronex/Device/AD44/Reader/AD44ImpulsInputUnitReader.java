/*
 * Reads the units of the four impulse inputs from 12 holding registers at 0x00b8 into the device's
 * ImpulsInput object. deviceReceive checks for an echo, then for a Modbus error reply, then the
 * CRC. A good reply stores the units, marks the inputs as read, notifies the device and sets
 * dataOK.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.ImpulsInput;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44ImpulsInputUnitReader extends AD44BasicReader{
  public AD44ImpulsInputUnitReader(AD44Device _Device) {
    super(_Device, "AD44ImpulsInputUnitReader_" + _Device.getName() );
  }

  public ModbusRequest getSequence(){
      ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 0x00b8,12);

      return para;
  }

    public void deviceReceive(byte[] data){
      device.getPort().setTimeOutListener(null);//Gehe davon aus dass Daten da sind
        if (data != null && data.length > 3) {
          try {
            ModbusResponseRegister para = new ModbusResponseRegister(device, data);
            // An echo is only reported, without stopIt(), so the attempt counts as failed and may
            // be retried.
            if(isEcho(data)){
              /** @todo Hier wird ein Echo behandelt */
              writeError(this, 0, "Error echo!\r\n");
            }else if(para.isError()){
           lastError = para.getErrorCode();
           writeErrorModbus(this, para.getErrorCode());
         
         }
            else if(para.checkCRC()){
            //Lese die Einheiten der vier Impulseingänge:
              ImpulsInput impulsInput = device.getImpulsInput();
              // Each unit takes three registers: input 0 uses registers 0-2, input 1 uses 3-5,
              // input 2 uses 6-8 and input 3 uses 9-11, so 4 x 3 = 12 matches the request.
              impulsInput.setUnit(0, para.getRegisterText(0, 3));
              impulsInput.setUnit(1, para.getRegisterText(3, 3));
              impulsInput.setUnit(2, para.getRegisterText(6, 3));
              impulsInput.setUnit(3, para.getRegisterText(9, 3));
              impulsInput.setReaded(true);
              
              // The same update ID that the name reader passes, although this reader requests from
              // 0x00b8.
              device.dataChanged(this, 0x013c);
                dataOK = true;
            }else{
              writeError(this, 0,"CheckSum failed\r\n");
            }
          }catch(Exception ex){
            writeError(this, 0,"init failed\r\n");
            ex.printStackTrace();
          }
        }else{
          writeError(this, 0,"CheckSum failed\r\n");
        }
      received = true;
    }
}
