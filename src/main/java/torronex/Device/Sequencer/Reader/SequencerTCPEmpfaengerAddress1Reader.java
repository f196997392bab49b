/*
 * Reads 100 holding registers from address 2908 as one text value and stores it in TCPData through
 * setEmpfaengerAddress1. Replies are ignored while the reader is inactive. Otherwise the port
 * timeout listener is cleared and the reply must pass the echo, Modbus error and CRC checks. Only
 * then is the text stored, dataChanged called with tag 2908 and dataOK set. received is set on
 * every path past the active check.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.TCPData;

public class SequencerTCPEmpfaengerAddress1Reader extends SequencerBasicReader
{

public SequencerTCPEmpfaengerAddress1Reader(SequencerDevice para) {
    // The name is the class name followed directly by the device name, with no separator.
    super(para,"SequencerTCPEmpfaengerAddress1Reader"+para.getName());
}

public ModbusRequest getSequence() {
    // The block is 100 registers long, so it reaches up to address 3007; the next reader starts at
    // 3008.
    ModbusRequest result=new ModbusReadHoldingRegister(device,2908,100);
    return result;
}

public void deviceReceive(byte[] para) {
    // An inactive reader leaves both the timeout listener and received untouched.
    if (!active) {
        return;
    }
    device.getPort().setTimeOutListener(null);

    if (    (para!=null) &&
            (para.length>3)) {
        try {
            ModbusResponseRegister result=new ModbusResponseRegister(device,para);
            if (isEcho(para)) {
                writeError(this,0,"Error echo!");
            } else {
                if (result.isError()) {
                    lastError=result.getErrorCode();
                    writeErrorModbus(this,result.getErrorCode());
                } else {
                    if (result.checkCRC()) {
                       TCPData data=device.getTCPData();
                       data.setEmpfaengerAddress1(result.getRegisterText(0,100));
                       // The tag equals the start address of the request.
                       device.dataChanged(this,2908);
                       dataOK=true;
                    } else {
                        writeError(this,0,"CheckSum failed");
                    }
                }
            }
        } catch (Exception ex) {
            writeError(this,0,"init failed");
            ex.printStackTrace();
        }
    } else {
        writeError(this,0,"CheckSum failed");
    }

    received=true;
}

}
