/*
 * Reads four impulse channels from the device (a name, a factor and a unit for each) and copies
 * them into the device's DigitalImpuls record. The reply goes through the same length, echo,
 * Modbus-error and CRC checks as the other readers. Listeners are told with code 170 only after
 * every field is stored. received is set whether or not the data was accepted.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.DigitalImpuls;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerDigitalImpulsReader extends SequencerBasicReader {
    
    public SequencerDigitalImpulsReader(SequencerDevice dev) {
        super(dev, "SequencerDigitalImpulsReader_" + dev.getName());
    }
     
    @Override
    public ModbusRequest getSequence() {
        // Reads 80 holding registers from 470: names at offsets 0, 15, 30 and 45, factors at 60 to
        // 63, units at 64, 68, 72 and 76.
        ModbusRequest para = new ModbusReadHoldingRegister(device, 470, 80);
        return para;
    }
    
    @Override
    public void deviceReceive(byte[] data) {
        // The timeout listener is cleared first, so the early return below does not need to clear
        // it again.
        device.getPort().setTimeOutListener(null);
        // A missing or too-short reply counts as a checksum failure and ends the read with dataOK
        // unset.
        if (data == null || data.length<=3) {
            writeError(this,0,"CheckSum failed");
            received = true;
            return;
        }
        try {
            ModbusResponseRegister para = new ModbusResponseRegister(device, data);
            // Echo is tested before the Modbus error flag and the CRC, and each failing branch
            // only reports.
            if (isEcho(data)) {
                writeError(this,0,"Error echo!");
            } else
            if(para.isError()) {
                lastError = para.getErrorCode();
                writeErrorModbus(this, para.getErrorCode());
            } else
            if (!para.checkCRC()) {
                writeError(this,0,"CheckSum failed");
            } else {
                DigitalImpuls digitalImpuls = device.getDigitalImpuls();
                // Each name takes 15 registers. Offsets 0, 15, 30 and 45 follow each other with no
                // gap up to the factors at 60.
                digitalImpuls.setChannelName(0,para.getRegisterText(0, 15));
                digitalImpuls.setChannelName(1,para.getRegisterText(15, 15));
                digitalImpuls.setChannelName(2,para.getRegisterText(30, 15));
                digitalImpuls.setChannelName(3,para.getRegisterText(45, 15));
                digitalImpuls.setFactor(0, para.getRegister(60));
                digitalImpuls.setFactor(1, para.getRegister(61));
                digitalImpuls.setFactor(2, para.getRegister(62));
                digitalImpuls.setFactor(3, para.getRegister(63));
                // Each unit takes 4 registers. The last one, at 76, ends on register 79, the final
                // register of the 80 requested.
                digitalImpuls.setUnit(0,para.getRegisterText(64, 4));
                digitalImpuls.setUnit(1,para.getRegisterText(68, 4));
                digitalImpuls.setUnit(2,para.getRegisterText(72, 4));
                digitalImpuls.setUnit(3,para.getRegisterText(76, 4));
                device.dataChanged(this, 170);
                dataOK=true;
            }
        } catch (Exception ex) {
            // A parsing exception is only reported and printed. The caller sees dataOK unset and
            // received set.
            writeError(this,0,"init failed");
            ex.printStackTrace();
        }
        received = true;
    }
}
