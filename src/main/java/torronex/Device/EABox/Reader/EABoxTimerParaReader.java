/*
 * Requests the timer parameters with command 'A' and passes a CRC-checked reply to
 * device.initTimerPara. It then marks the read received and writes OK. A null reply, a CRC failure
 * or a parse exception writes an error and stops the reader. A non-null reply of five bytes or
 * fewer stops it without a message.
 */
package torronex.Device.EABox.Reader;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxPara;
import torronex.Device.EABox.EABoxRequest;

public class EABoxTimerParaReader extends EABoxBasicReader {

	public EABoxTimerParaReader(EABoxDevice device) {
		// The name prefix is the same one EABoxReader uses.
		super(device, "EABoxReader_" + device.getName());
	}

	@Override
	public byte[] getSequence() {
		char[] readSequence = new char[3];
		readSequence[0] = 'S'; //Start byte
		readSequence[1] = this.deviceAddress;//master address EABox
        readSequence[2] = 'A'; //request EABox Timerparameters read
		EABoxRequest para = new EABoxRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		if(data != null && data.length > 5) {
			try {
				EABoxPara para = new EABoxPara(data);
				if (para.checkCRC_FW()) {
					device.initTimerPara(para);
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
