/*
 * Reads four holding registers from address 335, turns them into text and stores that text as the
 * device serial number. deviceReceive checks the Modbus error flag and then the CRC. On success it
 * sets the serial number, notifies the device with tag 35 and sets dataOK. received is set on
 * every path.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerSerialReader extends SequencerBasicReader
{

public SequencerSerialReader(SequencerDevice para) {
    super(para,"SequencerSerialReader_"+para.getName());
}

public ModbusRequest getSequence() {
    // All four registers are read back as one text value in deviceReceive.
    ModbusRequest result=new ModbusReadHoldingRegister(device,335,4);
    return result;
}

public void deviceReceive(byte[] para) {
    // The timeout listener is cleared on entry, and the success path clears it again after dataOK
    // is set.
    device.getPort().setTimeOutListener(null);

    if (    (para!=null) &&
            (para.length>3)) {
        try {
            ModbusResponseRegister result=new ModbusResponseRegister(device,para);
            if (result.isError()) {
                lastError=result.getErrorCode();
                writeErrorModbus(this,result.getErrorCode());
            } else {
                if (result.checkCRC()) {
                    // The register text is stored as returned; no trimming or checking is done
                    // here.
                    String nr=result.getRegisterText(0,4);
                    device.setSerialNr(nr);
                    device.dataChanged(this, 35);
                    dataOK=true;
                    device.getPort().setTimeOutListener(null);
                } else {
                    writeError(this,0,"CheckSum failed");
                }
            }
        } catch (Exception ex) {
            writeError(this,0,"init failed");
            ex.printStackTrace();
        }
    } else {
        // A null or short reply of 3 bytes or fewer is logged with the checksum message and not
        // parsed.
        writeError(this,0,"CheckSum failed");
    }

    received=true;
}

}
