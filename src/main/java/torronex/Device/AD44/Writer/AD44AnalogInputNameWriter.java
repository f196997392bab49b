/*
 * Builds one Modbus write-multiple-registers request that stores the four analog-input channel
 * names from the device's AnalogInput in a 32-register block at address 100. It also handles the
 * reply. The retry loop inherited from AD44BasicWriter sends whatever getSequence returns.
 * deviceReceive then sets dataOK or lastError, and either one ends that loop.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.AnalogInput;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44AnalogInputNameWriter extends AD44BasicWriter {
    public AD44AnalogInputNameWriter(AD44Device device) {
        super(device, "AD44AnalogInputNameWriter_" + device.getName());
    }

    public ModbusRequest getSequence() {
        AnalogInput analogInput = device.getAnalogInput();
        // Each name takes 8 registers, so offsets 0, 8, 16 and 24 cover registers 100-107,
        // 108-115, 116-123 and 124-131; the name array must hold at least four entries or the
        // lookup throws inside startWriting's try.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 100, 32);
        para.setValue(0, analogInput.getChannelName()[0], 8);
        para.setValue(8, analogInput.getChannelName()[1], 8);
        para.setValue(16, analogInput.getChannelName()[2], 8);
        para.setValue(24, analogInput.getChannelName()[3], 8);
        return para;
    }

    public void deviceReceive(byte[] data) {
        // A null reply, or one of three bytes or fewer, is reported as a checksum failure and
        // leaves received and dataOK unset, so startWriting keeps polling and then resends.
        if (data != null && data.length > 3) {
            received = true;
            try {
                ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
                if (para.isError()) {
                    lastError = para.getErrorCode();
                    writeErrorModbus(this, para.getErrorCode());
                } else {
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
