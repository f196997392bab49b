/*
 * Reads four meter counts from the device, each built from two registers, and hands a fresh array
 * to setMeterCount. Listeners are told with code 2. The reply must pass the length, echo,
 * Modbus-error and CRC checks first. received is set on every path.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerMeterReader extends SequencerBasicReader {
    
    public SequencerMeterReader(SequencerDevice dev) {
        super(dev, "SequencerMeterReader_" + dev.getName());
    }
	
    @Override
    public ModbusRequest getSequence() {
        // Reads 8 holding registers from 302, two registers per count.
        ModbusRequest para = new ModbusReadHoldingRegister(device, 302, 8);
        return para;
    }
    
    @Override
    public void deviceReceive(byte[] data) {
        // The timeout listener is cleared before validation, so every path leaves it cleared.
        device.getPort().setTimeOutListener(null);
        if (data == null || data.length<=3) {
            writeError(this,0,"CheckSum failed");
            received = true;
            return;
        }
        try {
            ModbusResponseRegister para = new ModbusResponseRegister(device, data);
            if (isEcho(data)) {
                writeError(this,0,"Error echo!");
            } else
            if(para.isError()) {
                lastError = para.getErrorCode();
                writeErrorModbus(this, para.getErrorCode());
            } else
            if (!para.checkCRC()) {
                writeError(this,0,"CheckSum failed");
            } else {
                // A new array is built for every reply, one count per two registers requested.
                int[] meterCount = new int[4];
                for (int i = 0; i < meterCount.length; i++) {
                    // Counts are read at offsets 0, 2, 4 and 6. The cast to int keeps the low 32
                    // bits, so a value above Integer.MAX_VALUE comes out negative.
                    meterCount[i] = (int) para.getRegisterULong(i*2);
                }
                device.setMeterCount(meterCount);
                device.dataChanged(this, 2);
                dataOK=true;
            }
        } catch (Exception ex) {
            // An exception leaves the previous counts in place, because setMeterCount has not been
            // reached.
            writeError(this,0,"init failed");
            ex.printStackTrace();
        }
        received = true;
    }
}
