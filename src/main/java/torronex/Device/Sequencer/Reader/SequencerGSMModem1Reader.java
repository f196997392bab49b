/*
 * Reads 80 holding registers from address 1100 into the device's shared GSMModem record. These
 * cover the receive level and six text fields. A reply passes the length, echo, Modbus-error and
 * CRC checks before any field is written. Listeners are then told with code 800, which is the same
 * code the other two modem readers use for this record.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.GSMModem;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerGSMModem1Reader extends SequencerBasicReader {
    
	public SequencerGSMModem1Reader(SequencerDevice dev) {
        super(dev, "SequencerGSMModemReader_" + dev.getName());
    }
	
	public ModbusRequest getSequence() {
	    ModbusRequest para = new ModbusReadHoldingRegister(device, 1100, 80);
	    return para;
	}
    
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);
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
                lastError = para.getErrorCode();
                writeErrorModbus(this, para.getErrorCode());
			} else
			if (!para.checkCRC()) {
				writeError(this,0,"CheckSum failed");
			} else {
			    GSMModem gsmModem = device.getGSMModem();
			    // Layout by offset: 0 is the receive level, 1 to 3 is setKontoStand's text, 4
			    // setKonto, 19 setChargeKonto, 34 setParaRelaisOn, 49 setParaRelaisOff and 64
			    // setParaReadState. Each text after the first takes 15 registers, so the last ends
			    // at 78 of the 80 read.
			    int index = 0;
			    gsmModem.setReceiveLevel(para.getRegister(index++));
			    gsmModem.setKontoStand(para.getRegisterText(index, 3));
			    index+=3;
			    gsmModem.setKonto(para.getRegisterText(index, 15));
			    index+=15;
			    gsmModem.setChargeKonto(para.getRegisterText(index, 15));
			    index+=15;
			    gsmModem.setParaRelaisOn(para.getRegisterText(index, 15));
			    index+=15;
			    gsmModem.setParaRelaisOff(para.getRegisterText(index, 15));
			    index+=15;
			    gsmModem.setParaReadState(para.getRegisterText(index, 15));
		        device.dataChanged(this, 800);
				dataOK = true;
			}
		} catch (Exception ex) {
		    // Any exception during parsing is reported without setting dataOK, and received is
		    // still set below.
		    writeError(this,0,"init failed");
			ex.printStackTrace();
		}
		received = true;
	}
}
