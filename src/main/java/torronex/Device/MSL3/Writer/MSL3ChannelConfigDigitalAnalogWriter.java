/*
 * Writes the digital/analog channel type list of an MSL3 device from 0x06A5 in one
 * write-multiple-registers request, followed by one terminating zero register, and handles the
 * reply like the other MSL3 writers.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

import java.util.ArrayList;

public class MSL3ChannelConfigDigitalAnalogWriter extends MSL3BasicWriter {
    public MSL3ChannelConfigDigitalAnalogWriter(MSL3Device d) {
        super(d, "MSL3ChannelConfigDigitalAnalogWriter" + d.getName());
    }

    public ModbusRequest getSequence() {        
        ArrayList<Integer> dateValues=device.getChannelConfig().getTypeValuesDigitalAnalog();
        // The request is one register longer than the list, so three values give four registers
        // [v0, v1, v2, 0], and an empty list gives a single zero register.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 0x06A5,dateValues.size()+1);
        int i=0;
        for (Integer value : dateValues) {
			para.setValue(i, value);
			i++;
		}
        //Abschluss mit 0       
        para.setValue(i, 0);

        return para;
    }

    /**
     * received is set only for replies longer than 3 bytes. A Modbus error stores lastError, which
     * ends the retries in startWriting, and the timeout listener is cleared on every path.
     */
    @Override
    public void deviceReceive(byte[] data) {
        if (data != null && data.length > 3) {
            received = true;
            try {
                ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);

                if (para.isError()) {
                    lastError = para.getErrorCode();
                    writeErrorModbus(this, para.getErrorCode());
                } else if (para.checkCRC()) {
                    dataOK = true;
                    device.dataChanged(this, 99999);
                    write("OK\r\n");

                } else {
                    writeError(this, 0, "CheckSum failed\r\n");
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
