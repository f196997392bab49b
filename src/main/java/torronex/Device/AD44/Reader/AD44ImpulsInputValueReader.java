/*
 * Reads the current values of the four impulse inputs from eight input registers at 0x03f8, using
 * a read-input-register request instead of holding registers. deviceReceive checks for an echo,
 * then for a Modbus error reply, then the CRC. A good reply sets the four values, notifies the
 * device with update ID 0x03f8 and sets dataOK. Each value starts at register index * 2, so input
 * 3 reads from register 6, and the four inputs fill the eight registers.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44ImpulsInputValueReader extends AD44BasicReader {
  public AD44ImpulsInputValueReader(AD44Device _Device) {
    super(_Device, "AD44ImpulsInputValueReader_" + _Device.getName() );
  }

  public ModbusRequest getSequence(){
      ModbusReadInputRegister para = new ModbusReadInputRegister(device, 0x03f8,8);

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
            }else if(para.isError()){
           // A stored error code ends the base class's retry loop after this attempt.
           lastError = para.getErrorCode();
           writeErrorModbus(this, para.getErrorCode());
         
         }
            else if(para.checkCRC()){
            //Lese die Werte der vier Impulseingänge (je zwei Register):
              for(int index = 0;index < 4;index++)
                device.getImpulsInput().setValue(index, para.getRegisterFloat(index * 2));
              device.dataChanged(this, 0x03f8);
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
