/*
 * Reads the sender domain text from the sequencer. getSequence builds a read of 100 holding
 * registers starting at 0xa30, and deviceReceive parses the reply, stores the text in the device's
 * TCPData and signals the change under 0xa30. The reply is checked for an echo, then a Modbus
 * error, then its CRC, and each failure is reported through writeError or writeErrorModbus instead
 * of being stored.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.TCPData;

public class SequencerTCPSenderDomainReader extends SequencerBasicReader {



    public SequencerTCPSenderDomainReader(SequencerDevice device) {
        super(device, "SequencerTCPSenderDomainReader"+device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        ModbusRequest request = new ModbusReadHoldingRegister(device, 0xa30,100);
        return request;
    }

    @Override
    public void deviceReceive(byte[] data) {
        // When active is false the reply is dropped at once, leaving received and the timeout
        // listener untouched.
        if (!active)
            return;
        device.getPort().setTimeOutListener(null);
        // A reply of three bytes or fewer is not parsed and is reported as a checksum failure.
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
                    TCPData tcpData = device.getTCPData();
                    // The text is built from all 100 requested registers, starting at register 0
                    // of the reply.
                    tcpData.setSenderDomain(response.getRegisterText(0,100));
                    device.dataChanged(this,0xa30);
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
        // received is set on every path past the active check, errors included, while dataOK is
        // set only when the text was stored.
        received = true;
    }
}
