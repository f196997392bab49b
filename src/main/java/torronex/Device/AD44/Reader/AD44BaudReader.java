/*
 * Reads the AD44's baud-rate index from the one holding register at 0x0144 and sets the matching
 * baud rate on the device. startReading from the base class sends the request and waits.
 * deviceReceive stores a Modbus error code in lastError and calls stopIt() on an echo of the
 * request. On a valid CRC it sets the new baud, sets dataOK and notifies the device with update ID
 * 324.
 */
package torronex.Device.AD44.Reader;

import torronex.Debug;
import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44BaudReader extends AD44BasicReader {
  public AD44BaudReader(AD44Device _Device) {
    super(_Device, "AD44BaudReader_" + _Device.getName() );
  }


  public ModbusRequest getSequence(){
      ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 0x0144,1);

      return para;
  }

    public void deviceReceive(byte[] data){
      device.getPort().setTimeOutListener(null);//Gehe davon aus dass Daten da sind

        // Replies of three bytes or fewer are rejected before any parsing.
        if (data != null && data.length > 3) {
          try {
            ModbusResponseRegister para = new ModbusResponseRegister(device, data);
          if(para.isError()){
           lastError = para.getErrorCode();
           writeErrorModbus(this, para.getErrorCode());
         
         }
            else if(isEcho(data)){
              /** @todo Hier wird ein Echo behandelt */
              writeError(this, 0, "Error echo!\r\n");
              stopIt();
            }else{
              if(para.checkCRC()){
            //Lese den Baudraten-Index und wandle ihn in die Baudrate um:
            int  baud = para.getRegister(0);
            // Indexes 0 to 6 map to 9600 up to 115200, and any other index keeps the default 9600.
            // For example, index 4 gives 38400 and index 7 gives 9600.
            int b = 9600;
            switch(baud){
              case 0: b = 9600;break;
              case 1: b = 14400;break;
              case 2: b = 19200;break;
              case 3: b = 28800;break;
              case 4: b = 38400;break;
              case 5: b = 57600;break;
              case 6: b = 115200;break;
            }
            
            Debug.println("Baud:" + b);
            device.setNewBaud(b);
                dataOK = true;
                device.dataChanged(this, 324);
            }else{
              writeError(this, 0, "CheckSum failed\r\n");
          
            }
          }
          }catch( Exception ex){
            writeError(this, 0, "init failed");
            ex.printStackTrace();
          }
        }else{
          writeError(this, 0, "CheckSum failed");
        }
      // received is set however the reply was judged; only dataOK tells startReading whether it
      // was good.
      received = true;
    }

}
