/*
 * Reads 70 holding registers from address 400 and copies them into the device's DigitalAlert
 * record: input state, mode, four alert texts and on/off hysteresis values for four channels. A
 * reply is checked in a fixed order: length, echo, Modbus error, then CRC. The values are stored
 * only when every check passes, after which listeners are told with code 100 and dataOK is set.
 * received is set on every path, including failures and exceptions.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.DigitalAlert;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerDigitalAlertReader extends SequencerBasicReader {
    
    public SequencerDigitalAlertReader(SequencerDevice dev) {
        super(dev, "SequencerDigitalAlertReader_" + dev.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        ModbusRequest para = new ModbusReadHoldingRegister(device, 400, 70);
        return para;
    }
    
    @Override
    public void deviceReceive(byte[] data) {
        // The timeout listener is detached before any check, so none of the return paths below
        // leaves it attached.
        device.getPort().setTimeOutListener(null);
        // No reply, or a reply of three bytes or fewer, is reported as a checksum failure and
        // marked received without setting dataOK.
        if (data == null || data.length<=3) {
            writeError(this,0,"CheckSum failed");
            received = true;
            return;
        }
        try {
            ModbusResponseRegister para = new ModbusResponseRegister(device, data);
            if (isEcho(data)) {
                writeError(this,0,"Error echo!");
            } else
            if(para.isError()) {
                // The Modbus exception code is kept in lastError as well as being reported.
                lastError = para.getErrorCode();
                writeErrorModbus(this, para.getErrorCode());
            } else
            if (!para.checkCRC()) {
                writeError(this,0,"CheckSum failed");
            } else {
                DigitalAlert digitalAlert = device.getDigitalAlert();
                // index walks the reply in the order of the request: register 0 is the input
                // state, 1 is the mode, texts start at 2, 17, 32 and 47, and hysteresis pairs fill
                // 62 to 69, which is 70 registers in all.
                int index=0;
                digitalAlert.setInputState(para.getRegister(index++));
                digitalAlert.setMode(para.getRegister(index++));
                digitalAlert.setAlertText(0,para.getRegisterText(index, 15));
                index+=15;
                digitalAlert.setAlertText(1,para.getRegisterText(index, 15));
                index+=15;
                digitalAlert.setAlertText(2,para.getRegisterText(index, 15));
                index+=15;
                digitalAlert.setAlertText(3,para.getRegisterText(index, 15));
                index+=15;
                digitalAlert.setHystOn(0, para.getRegister(index++));  // 62
                digitalAlert.setHystOff(0, para.getRegister(index++)); // 63
                digitalAlert.setHystOn(1, para.getRegister(index++));  // 64
                digitalAlert.setHystOff(1, para.getRegister(index++)); // 65
                digitalAlert.setHystOn(2, para.getRegister(index++));  // 66
                digitalAlert.setHystOff(2, para.getRegister(index++)); // 67
                digitalAlert.setHystOn(3, para.getRegister(index++));  // 68
                digitalAlert.setHystOff(3, para.getRegister(index++)); // 69
                device.dataChanged(this, 100);
                dataOK=true;
            }
        } catch (Exception ex) {
            // Any exception while parsing is reported as "init failed". dataOK is not set here,
            // but received still is.
            writeError(this,0,"init failed");
            ex.printStackTrace();
        }
        received = true;
    }
}
