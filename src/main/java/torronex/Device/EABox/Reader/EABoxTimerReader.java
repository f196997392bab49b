/*
 * Reads one timer program: the request is command '@' followed by the program number. A
 * CRC-checked reply is passed to device.initTimerData. A null, failing or unparseable reply writes
 * an error and stops the reader. A short non-null reply stops it silently.
 */
package torronex.Device.EABox.Reader;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxPara;
import torronex.Device.EABox.EABoxRequest;

public class EABoxTimerReader extends EABoxBasicReader {
	char programNr = 0;
	public EABoxTimerReader(EABoxDevice device, int programNr) {
		super(device, "EABoxReader_" + device.getName());
		// The int is narrowed to a 16-bit char, so 3 becomes the char with code 3 and -1 wraps to
		// 65535.
		this.programNr  =  (char) programNr;
	}

@Override
public byte[] getSequence() {
	char[] readSequence = new char[4];
	readSequence[0] = 'S'; //Start byte
	readSequence[1] = this.deviceAddress;//master address EABox
    readSequence[2] = '@'; //request EABox Timerset read
	readSequence[3] = this.programNr; 
	EABoxRequest para = new EABoxRequest(readSequence);
	return para.getData();
}

@Override
public void deviceReceive(byte[] data) {
	if(data != null && data.length > 5) {
		try {
			EABoxPara para = new EABoxPara(data);
			if (para.checkCRC_FW()) {
				device.initTimerData(para);
				this.received = true;
				write("OK\r\n");					
			} else {
				writeError(this, 0, "CheckSum failed");
				stopIt();
			}
		} catch (Exception ex) {
			writeError(this, 0, "init failed");
			ex.printStackTrace();
			stopIt();
		}
		}
	else if(data != null) {
		stopIt();
	}
	else {
		writeError(this, 0, "CheckSum failed");
		stopIt();
	}
}

}
