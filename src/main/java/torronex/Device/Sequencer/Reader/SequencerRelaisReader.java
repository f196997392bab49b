/*
 * Reads 8 coils starting at address 100 and passes the decoded flags to the device as its relay
 * flags. deviceReceive accepts the reply only after the echo, Modbus error and CRC checks pass. It
 * then calls dataChanged with tag 1111 and sets dataOK. received is set at the end on every path.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadCoils;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseReadCoils;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerRelaisReader extends SequencerBasicReader
{

public SequencerRelaisReader(SequencerDevice para) {
    super(para,"SequencerRelaisReader_"+para.getName());
}

public ModbusRequest getSequence() {
    // This is a coil read, not a register read, so the reply is parsed with
    // ModbusResponseReadCoils.
    ModbusRequest result=new ModbusReadCoils(device,100,8);
    return result;
}

public void deviceReceive(byte[] para) {
    device.getPort().setTimeOutListener(null);

    // Replies that are null or no longer than 3 bytes skip parsing and are logged as a checksum
    // failure. The messages in this reader end with a newline.
    if (    (para!=null) &&
            (para.length>3)) {
        try {
            ModbusResponseReadCoils result=new ModbusResponseReadCoils(device,para);
            if (isEcho(para)) {
                writeError(this,0,"Error echo!\n");
            } else {
                if (result.isError()) {
                    // The Modbus error code is kept in lastError before it is logged, so it is
                    // still available after this call.
                    lastError=result.getErrorCode();
                    writeErrorModbus(this,result.getErrorCode());
                } else {
                    if (result.checkCRC()) {
                        device.setRelaisFlags(result.flags());
                        device.dataChanged(this, 1111);
                        dataOK=true;
                    } else {
                        writeError(this,0,"CheckSum failed\n");
                    }
                }
            }
        } catch (Exception ex) {
            // Exceptions from parsing the reply or setting the flags are logged here, and received
            // is still set below.
            writeError(this,0,"init failed\n");
            ex.printStackTrace();
        }
    } else {
        writeError(this,0,"CheckSum failed\n");
    }

    received=true;
}

}
