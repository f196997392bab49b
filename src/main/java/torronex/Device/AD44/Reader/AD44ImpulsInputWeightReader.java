/*
 * Reads the weights of the four impulse inputs from eight holding registers at 0x00dd into the
 * device's ImpulsInput object. deviceReceive checks for an echo, then for a Modbus error reply,
 * then the CRC. A good reply sets the four weights, notifies the device with update ID 0x00dd and
 * sets dataOK. Each weight starts at register index * 2, so input 2 reads from register 4, and
 * four inputs use all eight registers.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44ImpulsInputWeightReader extends AD44BasicReader{
  public AD44ImpulsInputWeightReader(AD44Device _Device) {
    super(_Device, "AD44ImpulsInputWeightReader_" + _Device.getName() );
  }

  public ModbusRequest getSequence(){
      ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 0x00dd,8);

      return para;
  }

    public void deviceReceive(byte[] data){
      device.getPort().setTimeOutListener(null);//Gehe davon aus dass Daten da sind
        // Replies of three bytes or fewer are rejected before parsing.
        if (data != null && data.length > 3) {
          try {
            ModbusResponseRegister para = new ModbusResponseRegister(device, data);
            if(isEcho(data)){
              /** @todo Hier wird ein Echo behandelt */
              writeError(this, 0, "Error echo!\r\n");
            }else  if(para.isError()){
              // A stored error code ends the base class's retry loop after this attempt.
              lastError = para.getErrorCode();
              writeErrorModbus(this, para.getErrorCode());
            }else if(para.checkCRC()){
          //Lese die Wertigkeiten der vier Impulseingänge (je zwei Register):
              for(int index = 0;index < 4;index++)
                device.getImpulsInput().setWeight(index, para.getRegisterFloat(index * 2));
              device.dataChanged(this, 0x00dd);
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
      // received is set whatever the outcome; only dataOK marks the read as good.
      received = true;
    }
}
