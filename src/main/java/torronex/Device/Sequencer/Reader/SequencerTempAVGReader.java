/*
 * Reads the average temperature as one input register at 0x3ed, stores the raw register value on
 * the device with setTempAVG and signals the change under 0x3ed. getSequence builds the request,
 * and deviceReceive validates the reply. An echo, a Modbus error response or a bad CRC is reported
 * instead of stored, and any exception while parsing is reported as init failed.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerTempAVGReader extends SequencerBasicReader {


    public SequencerTempAVGReader(SequencerDevice device) {
        super(device, "SequencerTempAVGReader_"+device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        ModbusRequest request = new ModbusReadInputRegister(device, 0x3ed,1);
        return request;
    }

    @Override
    public void deviceReceive(byte[] data) {
        if (!active)
            return;
        device.getPort().setTimeOutListener(null);
        // A reply of three bytes or fewer is reported as a checksum failure without being parsed.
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
                    // getRegister(0) is passed on unscaled, so any unit conversion is left to the
                    // device.
                    device.setTempAVG(response.getRegister(0));
                    device.dataChanged(this,0x3ed);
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
        // received marks every handled reply, good or bad, while dataOK is set only after the
        // value was stored.
        received = true;
    }
}
