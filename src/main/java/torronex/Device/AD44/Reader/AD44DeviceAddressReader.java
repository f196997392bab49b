/*
 * Reads the Modbus device address from the one holding register at 0x00c6 and stores it on the
 * device. deviceReceive calls stopIt() on an echo and stores a Modbus error code in lastError,
 * which ends the base retry loop. On a valid CRC it sets the address, notifies the device with
 * update ID 0x25 and sets dataOK.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44DeviceAddressReader extends AD44BasicReader {
  public AD44DeviceAddressReader(AD44Device _Device) {
    super(_Device, "AD44DeviceAddressReader_" + _Device.getName() );
  }


  public ModbusRequest getSequence(){
      ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 0x00c6,1);

      return para;
  }

    public void deviceReceive(byte[] data){
      device.getPort().setTimeOutListener(null);//Gehe davon aus dass Daten da sind

        // Replies of three bytes or fewer are rejected without parsing.
        if (data != null && data.length > 3) {
          try {
            ModbusResponseRegister para = new ModbusResponseRegister(device, data);
          // The echo check comes before the error check, so a reply identical to the request is
          // never parsed as an error reply.
          if(isEcho(data)){
              /** @todo Hier wird ein Echo behandelt */
              writeError(this, 0, "Error echo!\r\n");
              stopIt();
            }else if(para.isError()){
           lastError = para.getErrorCode();
           writeErrorModbus(this, para.getErrorCode());
         
         }
            else if(para.checkCRC()){
            //Lese die Geräteadresse:
            String nr = "" + para.getRegister(0);
            int deviceAdddress = 0;
            try {
              deviceAdddress = Integer.parseInt(nr);
            }catch(NumberFormatException ex1){ex1.printStackTrace();}
            // The register value is stored as the address unchanged, so register value 5 gives
            // address 5.
            device.setDeviceAddress(deviceAdddress);
            device.dataChanged(this, 0x25);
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
      // received is set after any outcome of the checks, whereas dataOK is set only after a good
      // reply.
      received = true;
      device.getPort().setTimeOutListener(null);//Gehe davon aus dass Daten da sind
    }

}
