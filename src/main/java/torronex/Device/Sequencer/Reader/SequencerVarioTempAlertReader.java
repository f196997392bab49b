/*
 * Refreshes only the Vario temperature alert flag. getSequence asks for 9 holding registers from
 * 0x5e3, and deviceReceive stores register 0 of the reply, read as a boolean, in the device's
 * VarioData with setTempAlert. 0x5e3 is offset 7 of the block SequencerVarioDataReader reads from
 * 0x5dc, where register 7 also feeds setTempAlert. The change code 0x4b7 is 0x4b0 plus 7.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.VarioData;

public class SequencerVarioTempAlertReader extends SequencerBasicReader {


    public SequencerVarioTempAlertReader(SequencerDevice device) {
        super(device, "SequencerVarioTempAlertReader_"+device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        ModbusRequest request = new ModbusReadHoldingRegister(device, 0x5e3,9);
        return request;
    }

    @Override
    public void deviceReceive(byte[] data) {
        device.getPort().setTimeOutListener(null);
        if (data != null && data.length > 3) {
            try {
                ModbusResponseRegister response = new ModbusResponseRegister(device,data);
                if (isEcho(data))
                {
                    writeError(this,0,"Error echo!");
                } else if (response.isError())
                {
                    lastError = response.getErrorCode();
                    writeErrorModbus(this,response.getErrorCode());
                } else if (response.checkCRC())
                {
                    VarioData varioData = device.getVarioData();
                    // Only register 0 is read, as a boolean. The other requested registers, the
                    // valid flag and the remaining VarioData fields are left untouched.
                    varioData.setTempAlert(response.getRegisterBoolean(0));
                    device.dataChanged(this,0x4b7);
                    dataOK = true;
                } else {
                    writeError(this,0,"CheckSum failed");
                }
            } catch (Exception ex) {
                writeError(this,0,"init failed");
                ex.printStackTrace();
            }
        } else {
            writeError(this,0,"CheckSum failed");
        }
        // received is set whatever the outcome, while dataOK is set only when the flag was stored.
        received = true;
    }
}
