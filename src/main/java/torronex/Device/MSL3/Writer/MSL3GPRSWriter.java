/*
 * Sends the GPRS modem settings as 46 registers from 2400: the mode, then the APS address, user
 * and password, 15 registers each. getSequence reads them from the device's GPRSModem.
 * deviceReceive handles the write reply the same way the other register writers do.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.GPRSModem;
import torronex.Device.MSL3.MSL3Device;

public class MSL3GPRSWriter extends MSL3BasicWriter {
  /**
   * @param device MSL3Device
   */
  public MSL3GPRSWriter(MSL3Device device) {
    super(device, "MSL3GPRSWriter_" + device.getName());
  }

  /**
   * gibt die Schreibanfrage zurück
   * @return ModbusRequest
   */
  @Override
  public ModbusRequest getSequence() {

    GPRSModem gsmModem = device.getGPRSModem();

    // Layout: mode at offset 0, APS address at 1 to 15, user at 16 to 30 and password at 31 to 45,
    // which gives 1 + 3 × 15 = 46 registers.
    ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 2400, 46);
    para.setValue(0, gsmModem.getGPRSModus());
    para.setValue(1, gsmModem.getAPSAddress(),15);
    para.setValue(16, gsmModem.getUser(),15);
    para.setValue(31, gsmModem.getPassword(),15);

    return para;
  }

  /**
   * Empfang der Daten vom Gerät
   * @param data byte[]
   */
  @Override
  public void deviceReceive(byte[] data) {
    // A null reply or one of three bytes or fewer counts as a checksum failure.
    if (data != null && data.length > 3) {
      received = true;
      try {
        ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
        // The error code goes to lastError; a passing CRC sets dataOK and notifies the device with
        // 99999.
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
          writeError(this, 0, "CheckSum failed\r\n");
        }
      }
      catch (Exception ex) {
        writeError(this, 0, "init failed\r\n");
        ex.printStackTrace();
      }
    }
    else {
      writeError(this, 0, "CheckSum failed");
    }

    // The timeout listener is cleared on every branch.
    device.getPort().setTimeOutListener(null);
  }

}
