/*
 * Encodes the GSM modem's two alert switches into one value in register 2286 and sends it with a
 * one-register Modbus write. The SMS switch decides first: whenever it is on the value is 2.
 * Otherwise the message switch gives 1, and 0 means neither is on. The reply is checked and the
 * port's timeout listener cleared as in the other writers.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.GSMModem;
import torronex.Device.MSL3.MSL3Device;

public class MSL3GSMActiveWriter
    extends MSL3BasicWriter {
    /**
     * @param device MSL3Device
     */
    public MSL3GSMActiveWriter(MSL3Device device) {
      super(device, "MSL3GSMActiveWriter_" + device.getName());
    }
    /**
     * gibt die Schreibanfrage zurück
     * @return ModbusRequest
     */
    @Override
    public ModbusRequest getSequence() {

      GSMModem gsmModem=device.getGSMModem();

      ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 2286, 1);

      // Both this branch and the next write 2, so the message flag only matters when SMS is off:
      // SMS on gives 2, message only gives 1, neither gives 0.
      if(gsmModem.isAlertMessageActive() && gsmModem.isAlertSMSActive())
      {
        para.setValue(0, 2);
      }
      else if(!gsmModem.isAlertMessageActive() && gsmModem.isAlertSMSActive())
      {
        para.setValue(0, 2);
      }
      else
      if(gsmModem.isAlertMessageActive())
      {
        para.setValue(0,1);
      }
      else
      {
        para.setValue(0,0);
      }

      return para;
    }
    /**
     * Empfang der Daten vom Gerät
     * @param data byte[]
     */
    @Override
    public void deviceReceive(byte[] data) {

      // Replies of three bytes or fewer, or null, are reported as a checksum failure.
      if (data != null && data.length > 3) {
         received = true;
         try {
           ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
           // An error reply keeps its code in lastError. A reply with a valid CRC sets dataOK,
           // notifies the device with 99999 and writes OK.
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
          writeError(this, 0,"CheckSum failed\r\n");
       }

      // Runs after success, error and exception, so no timeout listener remains.
      device.getPort().setTimeOutListener(null);
    }
  }
