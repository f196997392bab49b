/*
 * Reads the calibration of the four analog input channels, held as floats in 32 holding registers
 * starting at 213: summands and multipliers. deviceReceive checks the reply in the same way as the
 * other AD44 readers. On success it writes each channel's pair into the device's AnalogInput and
 * then notifies the device with address 213.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.AnalogInput;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44SumMultiReader extends AD44BasicReader {

    public AD44SumMultiReader(AD44Device device) {
        super(device, "AD44SumMultiReader_" + device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        // 32 registers make 64 data bytes, and the loop below reads floats from register offsets 0
        // to 7 and 16 to 23.
        ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 213, 32);
        return para;
    }

    @Override
    public void deviceReceive(byte[] data) {
        device.getPort().setTimeOutListener(null);
        if (data != null) {
            if (data.length > 3) {
                try {
                    // If constructing the response throws, the catch block below reports it as
                    // init failed and received is still set.
                    ModbusResponseRegister para = new ModbusResponseRegister(device, data);

                    if (isEcho(data)) {
                        writeError(this, 0, "Error echo!\r\n");
                    } else {
                        if (para.isError()) {
                            lastError = para.getErrorCode();
                            writeErrorModbus(this, para.getErrorCode());
                        } else {
                            if (para.checkCRC()) {
                                AnalogInput analogInput = device.getAnalogInput();
                                // summands start at register 0, multipliers at register 16, two registers per float
                                for (int index = 0; index < 4; index++) {
                                    // For index 2, the summand comes from registers 4 and 5 and
                                    // the multiplier from registers 20 and 21, counted from 213.
                                    analogInput.setSummand(index, para.getRegisterFloat(index * 2));
                                    analogInput.setMultiplikator(index, para.getRegisterFloat(16 + index * 2));
                                }

                                // Called only after all four channels are written, so the change
                                // is reported once for the whole block.
                                device.dataChanged(this, 213);
                                dataOK = true;
                            } else {
                                writeError(this, 0, "CheckSum failed\r\n");
                            }
                        }
                    }
                } catch (Exception ex) {
                    writeError(this, 0, "init failed\r\n");
                    ex.printStackTrace();
                }
            } else {
                writeError(this, 0, "CheckSum failed\r\n");
            }
        } else {
            writeError(this, 0, "CheckSum failed\r\n");
        }
        received = true;
    }
}
