/*
 * Reads the single holding register 1510 and splits it into three booleans in the device's
 * VarioData: the save function and the switch flags for alert relays 1 and 2. getSequence builds
 * the request and deviceReceive applies the reply. The reply is used only after the echo, Modbus
 * error and CRC checks pass. It then notifies the device with tag 1210 and sets dataOK. received
 * is set once the reply has been handled, whatever the outcome.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.VarioData;

public class SequencerResetButtonReader extends SequencerBasicReader
{

public SequencerResetButtonReader(SequencerDevice para) {
    super(para,"SequencerResetButtonReader_"+para.getName());
}

public ModbusRequest getSequence() {
    // One register is enough because all three flags are read from register 0 of the reply.
    ModbusRequest result=new ModbusReadHoldingRegister(device,1510,1);
    return result;
}

public void deviceReceive(byte[] para) {
    device.getPort().setTimeOutListener(null);

    // A null or short reply of 3 bytes or fewer is not parsed and is logged as a checksum failure.
    if (    (para!=null) &&
            (para.length>3)) {
        try {
            ModbusResponseRegister result=new ModbusResponseRegister(device,para);
            if (isEcho(para)) {
                writeError(this,0,"Error echo!");
            } else {
                if (result.isError()) {
                    // The error code is stored in lastError before it is logged, so callers can
                    // inspect it afterwards.
                    lastError=result.getErrorCode();
                    writeErrorModbus(this,result.getErrorCode());
                } else {
                    if (result.checkCRC()) {
                        VarioData data=device.getVarioData();
                        // The second argument selects which flag of register 0 is read: 0 for the
                        // save function, and 1 and 2 for the two alert relay switches.
                        data.setSaveFunction(result.getRegisterBoolean(0,0));
                        data.setSwitchAlertRelais1(result.getRegisterBoolean(0,1));
                        data.setSwitchAlertRelais2(result.getRegisterBoolean(0,2));
                        device.dataChanged(this, 1210);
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

    // This is set on every path, failures included, so a caller can tell a reply was handled;
    // dataOK shows whether it was good.
    received=true;
}

}
