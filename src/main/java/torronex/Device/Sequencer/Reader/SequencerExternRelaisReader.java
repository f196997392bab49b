/*
 * Reads 8 coils starting at address 108 and passes the decoded flags to the device as its external
 * relay flags. Listeners are then told with code 1118. Its checks and error handling match the
 * register readers, but a coil response is decoded instead, and every error text ends with a
 * newline.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadCoils;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseReadCoils;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerExternRelaisReader extends SequencerBasicReader {
    
    public SequencerExternRelaisReader(SequencerDevice dev) {
        super(dev, "SequencerExternRelaisReader_" + dev.getName());
    }
     
    @Override
    public ModbusRequest getSequence() {
        ModbusRequest para = new ModbusReadCoils(device, 108, 8);
        return para;
    }
    
    @Override
    public void deviceReceive(byte[] data) {
        device.getPort().setTimeOutListener(null);
        if (data == null || data.length<=3) {
            writeError(this,0,"CheckSum failed\n");
            received = true;
            return;
        }
        try {
            // The reply is parsed as a coil response, and the flags come from flags() rather than
            // from register values.
            ModbusResponseReadCoils para = new ModbusResponseReadCoils(device, data);
            if (isEcho(data)) {
                writeError(this,0,"Error echo!\n");
            } else
            if(para.isError()) {
                lastError = para.getErrorCode();
                writeErrorModbus(this, para.getErrorCode());
            } else
            if (!para.checkCRC()) {
                writeError(this,0,"CheckSum failed\n");
            } else {
                // Listeners are told only after the flags are stored, and dataOK follows.
                device.setExternRelaisFlags(para.flags());
                device.dataChanged(this, 1118);
                dataOK=true;
            }
        } catch (Exception ex) {
            writeError(this,0,"init failed\n");
            ex.printStackTrace();
        }
        received = true;
    }
}
