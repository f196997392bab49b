/*
 * Refreshes only the Vario rest time. getSequence asks for 9 holding registers from 0x5e5, and
 * deviceReceive stores register 0 of the reply in the device's VarioData with setRestTime. 0x5e5
 * is offset 9 of the block that SequencerVarioDataReader reads from 0x5dc, where register 9 also
 * feeds setRestTime. The change code 0x4b9 is likewise that reader's 0x4b0 plus 9.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.VarioData;

public class SequencerVarioRestTimeReader extends SequencerBasicReader {


    public SequencerVarioRestTimeReader(SequencerDevice device) {
        super(device, "SequencerVarioRestTimeReader_"+device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        ModbusRequest request = new ModbusReadHoldingRegister(device, 0x5e5,9);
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
                    // Only the first returned register is used, and the other eight requested are
                    // ignored. VarioData's valid flag and its other fields are left as they are.
                    varioData.setRestTime(response.getRegister(0));
                    device.dataChanged(this,0x4b9);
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
        // received is set after every handled reply, whether the value was stored or an error was
        // reported.
        received = true;
    }
}
