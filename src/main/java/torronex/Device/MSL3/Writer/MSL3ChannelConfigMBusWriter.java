/*
 * Writes the M-Bus channel type list of an MSL3 device as a fixed block of 122 registers from
 * 0x06D6, padding the registers after the list with zero, and handles the reply like the other
 * MSL3 writers.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

import java.util.ArrayList;

public class MSL3ChannelConfigMBusWriter extends MSL3BasicWriter {
    public MSL3ChannelConfigMBusWriter(MSL3Device d) {
        super(d, "MSL3ChannelConfigMBusWriter_" + d.getName());
    }

    public ModbusRequest getSequence() {        
        ArrayList<Integer> dateValues=device.getChannelConfig().getTypeValuesMBus();
        // The block length does not depend on the list size: with 100 values, registers 100 to 121
        // are written as zero. The first loop has no cap, so the padding only runs for lists
        // shorter than 122.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 0x06D6,122);
        int i=0;
        for (Integer value : dateValues) {
			para.setValue(i, value);
			i++;
		}
        //Rest mit 0 Löschen
        for (;i<122;i++) {
        	para.setValue(i, 0);
        }

        return para;
    }


    /**
     * A Modbus error stores lastError and stops the retries in startWriting; CRC or parse failures
     * leave it at 0, so the base loop sends again.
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
