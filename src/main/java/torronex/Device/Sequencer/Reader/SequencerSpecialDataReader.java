/*
 * Sends a special Modbus request with code 0x11 and fills the device's slave data from the reply:
 * slave ID, state, device type text and version text. The slave ID also sets the device's Vario41
 * flag. deviceReceive ignores replies while the reader is inactive. Otherwise it clears the port
 * timeout listener and checks for an echo, a Modbus error and a bad CRC. Only then does it update
 * the slave data and notify the device, using a tag chosen by isDiag. received is set on every
 * path past the active check.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseSpecial;
import torronex.Device.Common.Modbus.ModbusSpecialRequest;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerSpecialDataReader extends SequencerBasicReader
{

/**
 * Chooses the dataChanged tag: 11111 when true, 1622 otherwise. The one-argument constructor
 * leaves it false.
 */
boolean isDiag=false;

public SequencerSpecialDataReader(SequencerDevice para) {
    super(para,"SequencerSpecialDataReader_"+para.getName());
}

public SequencerSpecialDataReader(SequencerDevice para,boolean brdiag) {
    super(para,"SequencerSpecialDataReader_"+para.getName());
    isDiag=brdiag;
}

public ModbusRequest getSequence() {
    ModbusRequest result=new ModbusSpecialRequest(device,0x11);
    return result;
}

public void deviceReceive(byte[] para) {
    // An inactive reader returns before it touches the timeout listener or received, so the reply
    // leaves no trace.
    if (!active) {
        return;
    }
    device.getPort().setTimeOutListener(null);

    if (    (para!=null) &&
            (para.length>3)) {
        try {
            ModbusResponseSpecial result=new ModbusResponseSpecial(device,para);
            if (isEcho(para)) {
                writeError(this,0,"Error echo!");
            } else {
                // The error code is kept in lastError before logging, so it can be read after the
                // call.
                if (result.isError()) {
                    lastError=result.getErrorCode();
                    writeErrorModbus(this,result.getErrorCode());
                } else {
                    if (result.checkCRC()) {
                        // Fields are read by byte offset in the reply: the ID at 0, the state as a
                        // short from 2, the device type text from 4 and the version text from 24.
                        device.getSlaveData().setSlaveID(result.getByteFromIndex(0));
                        device.getSlaveData().setState(result.getShortFromIndex(2));
                        device.getSlaveData().setDeviceType(result.getTextFromIndex(4,20));
                        device.getSlaveData().setVersion(result.getTextFromIndex(24,21));
                        // This compares the ID just stored. 0x1f sets Vario41 and any other ID
                        // clears it, so each good reply overwrites the flag.
                        if (device.getSlaveData().getSlaveID()==0x1f) {
                                device.setVario41(true);
                        } else {
                            device.setVario41(false);
                        }
                        if (isDiag) {
                            device.dataChanged(this, 11111);
                        } else {
                            device.dataChanged(this, 1622);
                        }
                        dataOK=true;
                    } else {
                        writeError(this,0,"CheckSum failed");
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception while parsing or storing is logged here; setters called before it have
            // already changed the slave data.
            writeError(this,0,"init failed");
            ex.printStackTrace();
        }
    } else {
        writeError(this,0,"CheckSum failed");
    }

    received=true;
}

}
