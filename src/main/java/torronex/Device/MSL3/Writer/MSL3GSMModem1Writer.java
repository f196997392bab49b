/*
 * Fills the first GSM modem register block from the device's GSMModem and sends it as one Modbus
 * multiple-register write. The block holds the receive level, the KontoStand value and several
 * 15-register texts. MSL3GSMModem2Writer continues at 2179 with the ParaQuittung text and the
 * telephone numbers. deviceReceive evaluates the reply and clears the port's timeout listener.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.GSMModem;
import torronex.Device.MSL3.MSL3Device;

/**
 * Writes the first GSM modem block to the 79 registers from 2100, up to the acknowledgement text at 2179.
 */
public class MSL3GSMModem1Writer
    extends MSL3BasicWriter {
    /**
     * @param device MSL3Device
     */
    public MSL3GSMModem1Writer(MSL3Device device) {
      super(device, "MSL3GSMModem1Writer_" + device.getName());
    }
    /**
     * gibt die Schreibanfrage zurück
     * @return ModbusRequest
     */
    @Override
    public ModbusRequest getSequence() {

      GSMModem gsmModem=device.getGSMModem();

      // Offsets: receive level 0, KontoStand 1 to 3, Konto 4 to 18, ChargeKonto 19 to 33,
      // ParaRelaisOn 34 to 48, ParaRelaisOff 49 to 63 and ParaReadState 64 to 78, which is 79
      // registers in all.
      ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 2100, 79);

      para.setValue(0,gsmModem.getReceiveLevel());
      para.setValue(1,gsmModem.getKontoStand(),3);
      para.setValue(4,gsmModem.getKonto(),15);
      para.setValue(19, gsmModem.getChargeKonto(),15);
      para.setValue(34,gsmModem.getParaRelaisOn(),15);
      para.setValue(49,gsmModem.getParaRelaisOff(),15);
      // The last text ends at offset 78, register 2178, so it ends just before the next block at
      // 2179.
      para.setValue(64, gsmModem.getParaReadState(),15);

      return para;
    }
    /**
     * Empfang der Daten vom Gerät
     * @param data byte[]
     */
    @Override
    public void deviceReceive(byte[] data) {

      // A null reply or one of three bytes or fewer is reported as a checksum failure.
      if (data != null && data.length > 3) {
         received = true;
         try {
           ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
           // An error reply stores its code in lastError; a valid CRC sets dataOK and notifies the
           // device with 99999.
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

      // Cleared whatever the outcome, so no timeout listener remains on the port.
      device.getPort().setTimeOutListener(null);
    }
  }
