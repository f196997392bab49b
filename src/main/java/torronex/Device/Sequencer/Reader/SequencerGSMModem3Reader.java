/*
 * Reads 31 holding registers from address 1254 into the GSMModem record: an e-mail text, an SMS
 * status text and one register packing the SMS hour and day. After the usual reply checks, the
 * fields are stored and listeners are told with code 800.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Sequencer.GSMModem;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerGSMModem3Reader extends SequencerBasicReader {
    
	public SequencerGSMModem3Reader(SequencerDevice dev) {
        super(dev, "SequencerGSMModem3Reader_" + dev.getName());
    }
	
	public ModbusRequest getSequence() {
	    ModbusRequest para = new ModbusReadHoldingRegister(device, 1254, 31);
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
			    // The e-mail text fills registers 0 to 14 and the SMS status fills 15 to 29, so
			    // index reaches 30, the last register requested.
			    int index = 0;
			    gsmModem.setEMail(para.getRegisterText(index, 15));
			    index+=15;
                gsmModem.setSmsStatus(para.getRegisterText(index, 15));
                index+=15;
                // high byte holds the hour, low byte the day
                int hourAndDay = para.getRegister(index);
                // Masking before the shift keeps the hour within 0 to 255. For example, 0x0C05
                // gives hour 12 and day 5.
                int hour = (hourAndDay & 0xFF00) >> 8;
                int day = hourAndDay & 0xFF;
                gsmModem.setSmsDay(day);
                gsmModem.setSmsHour(hour);
			    device.dataChanged(this, 800);
				dataOK = true;
			}
		} catch (Exception ex) {
		    writeError(this,0,"init failed");
			ex.printStackTrace();
		}
		received = true;
	}
}
