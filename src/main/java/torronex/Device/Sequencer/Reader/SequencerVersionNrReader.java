/*
 * Reads the device's version number from the single holding register at 0x154, stores it with
 * setVersion and signals the change under 0x28. getSequence builds the request, and deviceReceive
 * checks the reply. Unlike the other sequencer readers in this package, it tests for a Modbus
 * error response before testing for an echo, and on an echo it also calls stopIt.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerVersionNrReader extends SequencerBasicReader {


    public SequencerVersionNrReader(SequencerDevice device) {
        super(device,"SequencerVersionNrReader_"+device.getName());
    }


    @Override
    public ModbusRequest getSequence() {
        ModbusRequest request = new ModbusReadHoldingRegister(device, 0x154,1);
        return request;
    }

    @Override
    public void deviceReceive(byte[] data) {
        device.getPort().setTimeOutListener(null);
        if (data != null && data.length > 3) {
            try {
                ModbusResponseRegister response = new ModbusResponseRegister(device,data);
                // Because the error test comes first, a reply that is both a Modbus error and an
                // echo is reported as the Modbus error, and stopIt is not reached.
                if (response.isError())
                {
                    lastError = response.getErrorCode();
                    writeErrorModbus(this,response.getErrorCode());
                }
                else
                if (isEcho(data))
                {
                    writeError(this,0,"Error echo!");
                    // stopIt is called only on the echo path. The Modbus error, checksum and
                    // short-reply paths just report the problem.
                    stopIt();
                } else if (response.checkCRC())
                {
                    int versionNr = response.getRegister(0);
                    device.setVersion(versionNr);
                    dataOK = true;
                    device.dataChanged(this,0x28);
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
        // received is set on every path, including the echo path that called stopIt.
        received = true;
    }
}
