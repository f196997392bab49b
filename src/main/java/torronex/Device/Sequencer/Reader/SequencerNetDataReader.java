/*
 * Reads 16 holding registers starting at address 800 and stores them in the device's NetData as an
 * alert text and an alert delay. getSequence builds the request and deviceReceive handles the
 * reply. Data is written only when the reply is not an echo, carries no Modbus error and passes
 * its CRC; it then goes into the shared NetData, dataChanged is called with tag 500 and dataOK is
 * set. received is set once the reply has been handled, whatever the outcome.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.NetData;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerNetDataReader extends SequencerBasicReader
{

/**
 * The reader name is the class prefix followed by the device name, so each device's reader gets
 * its own name.
 */
public SequencerNetDataReader(SequencerDevice para) {
    super(para,"SequencerNetDataReader_"+para.getName());
}

public ModbusRequest getSequence() {
    // Registers 0 to 15 of this block are the ones read back in deviceReceive.
    ModbusRequest result=new ModbusReadHoldingRegister(device,800,16);
    return result;
}

public void deviceReceive(byte[] para) {
    // The port's timeout listener is cleared before the reply is examined, on every path through
    // this method.
    device.getPort().setTimeOutListener(null);

    // A null reply, or one of 3 bytes or fewer, is not parsed and is logged with the checksum
    // message.
    if (    (para!=null) &&
            (para.length>3)) {
        try {
            ModbusResponseRegister result=new ModbusResponseRegister(device,para);
            // The echo test comes before the error and CRC tests, so an echoed request is never
            // taken as data.
            if (isEcho(para)) {
                writeError(this,0,"Error echo!");
            } else {
                if (result.isError()) {
                    lastError=result.getErrorCode();
                    writeErrorModbus(this,result.getErrorCode());
                } else {
                    if (result.checkCRC()) {
                        NetData data=device.getNetData();
                        // The text comes from the leading registers and register 15 holds the
                        // delay, which fills the 16-register request.
                        data.setAlertText(result.getRegisterText(0, 15));
                        data.setAlertDelay(result.getRegister(15));
                        device.dataChanged(this, 500);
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
