/*
 * Reads 90 holding registers from address 1179 into the same GSMModem record. They hold five
 * 15-register texts: the setParaQuittung text and four telephone entries. The same checks are
 * applied as in the other modem readers, and listeners are told with code 800 after storing.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.GSMModem;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerGSMModem2Reader extends SequencerBasicReader {
    
	public SequencerGSMModem2Reader(SequencerDevice dev) {
        super(dev, "SequencerGSMModem2Reader_" + dev.getName());
    }
	
	public ModbusRequest getSequence() {
	    ModbusRequest para = new ModbusReadHoldingRegister(device, 1179, 90);
	    return para;
	}
    
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);
		// A missing reply or one of three bytes or fewer ends the read as a checksum failure.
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
			    // Texts sit at offsets 0, 15, 30, 45 and 60. The last telephone entry ends at
			    // register 74, and the registers after it are not read.
			    int index = 0;
			    gsmModem.setParaQuittung(para.getRegisterText(index, 15));
			    index+=15;
			    gsmModem.setTelephone(0, para.getRegisterText(index, 15));
                index+=15;
			    gsmModem.setTelephone(1, para.getRegisterText(index, 15));
                index+=15;
                gsmModem.setTelephone(2, para.getRegisterText(index, 15));
                index+=15;
                gsmModem.setTelephone(3, para.getRegisterText(index, 15));
		        device.dataChanged(this, 800);
				dataOK = true;
			}
		} catch (Exception ex) {
		    // A parsing exception leaves dataOK unset, and received is still set after the catch.
		    writeError(this,0,"init failed");
			ex.printStackTrace();
		}
		received = true;
	}
}
