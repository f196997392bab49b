/*
 * Writes the four analog-output names from the device's AnalogOutput into a 32-register block at
 * address 132 and checks the reply. getSequence supplies the request to the retry loop inherited
 * from AD44BasicWriter. deviceReceive sets dataOK or lastError, and the loop reads these to decide
 * whether to resend or stop.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.AnalogOutput;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44AnalogOutputNameWriter extends AD44BasicWriter {
    public AD44AnalogOutputNameWriter(AD44Device device) {
        super(device, "AD44AnalogOutputNameWriter_" + device.getName());
    }

    public ModbusRequest getSequence() {
        AnalogOutput analogInput = device.getAnalogOutput();
        // Four names of 8 registers each fill the 32 registers from 132 to 163, at offsets 0, 8,
        // 16 and 24.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 132, 32);
        para.setValue(0, analogInput.getAnalogOutName()[0], 8);
        para.setValue(8, analogInput.getAnalogOutName()[1], 8);
        para.setValue(16, analogInput.getAnalogOutName()[2], 8);
        para.setValue(24, analogInput.getAnalogOutName()[3], 8);
        return para;
    }

    public void deviceReceive(byte[] data) {
        if (data != null && data.length > 3) {
            received = true;
            try {
                ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
                if (para.isError()) {
                    lastError = para.getErrorCode();
                    writeErrorModbus(this, para.getErrorCode());
                } else {
                    // A reply that parses but fails its CRC leaves dataOK false, so startWriting
                    // resends once its wait runs out.
                    if (para.checkCRC()) {
                        dataOK = true;
                        device.dataChanged(this, 99999);
                    } else {
                        writeError(this, 0, "CheckSum failed\r\n");
                    }
                }
            } catch (Exception ex) {
                writeError(this, 0, "init failed\r\n");
                ex.printStackTrace();
            }
        } else {
            writeError(this, 0, "CheckSum failed\r\n");
        }
        device.getPort().setTimeOutListener(null);
    }
}
