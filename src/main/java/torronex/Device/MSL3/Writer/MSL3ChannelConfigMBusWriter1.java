/*
 * Writes the M-Bus channel type list of an MSL3 device as a fixed block of 61 registers from
 * 0x06D6, truncating longer lists and zero-filling shorter ones, and handles the reply like the
 * other MSL3 writers.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

import java.util.ArrayList;

public class MSL3ChannelConfigMBusWriter1 extends MSL3BasicWriter {
    
    public MSL3ChannelConfigMBusWriter1(MSL3Device d) {
        super(d, "MSL3ChannelConfigMBusWriter_" + d.getName());
    }

    public ModbusRequest getSequence() {  
        
        ArrayList<Integer> dateValues=device.getChannelConfig().getTypeValuesMBus();
        // Example: 70 values write the first 61 and drop the rest at the break; 40 values leave
        // registers 40 to 60, 21 in all, set to zero.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 0x06D6,61);
        int i=0;
        for (Integer value : dateValues) {
            if(i>=61)break;
			para.setValue(i, value);
			i++;
		}
        
        for (; i < 61; i++) {
            para.setValue(i, 0);
        }

        return para;
    }
    
  
    /**
     * received is set only for replies longer than 3 bytes, and lastError only for a Modbus error
     * reply, which ends the retries in startWriting. The timeout listener is cleared last on every
     * path.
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
