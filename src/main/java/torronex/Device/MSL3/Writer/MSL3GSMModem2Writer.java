package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.GSMModem;
import torronex.Device.MSL3.MSL3Device;

/**
 * Writes the second GSM modem block to the 75 registers from 2179, up to the e-mail block at 2254.
 */
public class MSL3GSMModem2Writer
    extends MSL3BasicWriter {
    /**
     * @param device MSL3Device
     */
    public MSL3GSMModem2Writer(MSL3Device device) {
      super(device, "MSL3GSMModem2Writer_" + device.getName());
    }
    /**
     * gibt die Schreibanfrage zurück
     * @return ModbusRequest
     */
    @Override
    public ModbusRequest getSequence() {

      GSMModem gsmModem=device.getGSMModem();

      ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 2179, 75);

      // count advances by 15 per text: getParaQuittung at 0, then getTelephone entries 0 to 3 at
      // 15, 30, 45 and 60, ending at offset 74, the last register of the block.
      int count=0;

      para.setValue(count,gsmModem.getParaQuittung(),15);
      count+=15;
      // getTelephone must return at least four entries.
      para.setValue(count,gsmModem.getTelephone()[0],15);
      count+=15;
      para.setValue(count,gsmModem.getTelephone()[1],15);
      count+=15;
      para.setValue(count,gsmModem.getTelephone()[2],15);
      count+=15;
      para.setValue(count,gsmModem.getTelephone()[3],15);


      return para;
    }
    /**
     * Empfang der Daten vom Gerät
     * @param data byte[]
     */
    @Override
    public void deviceReceive(byte[] data) {

      // Only a reply longer than three bytes is parsed, and only a valid CRC without a Modbus
      // error sets dataOK.
      if (data != null && data.length > 3) {
         received = true;
         try {
           ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
           if (para.isError()) {
             lastError = para.getErrorCode();
             writeErrorModbus(this, para.getErrorCode());
           }
           else if (para.checkCRC()) {

             dataOK = true;
             device.dataChanged(this, 99999);
             write("OK\r\n");
           }
           else {
             writeError(this, 0,"CheckSum failed\r\n");
           }
         }
         catch (Exception ex) {
            writeError(this, 0,"init failed\r\n");
           ex.printStackTrace();
         }
       }
       else {
          writeError(this, 0,"CheckSum failed");
       }

      // Cleared on every path, including exceptions.
      device.getPort().setTimeOutListener(null);
    }
  }
