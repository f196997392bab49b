/*
 * Sends the device's telephone list as one text under command 49. run does the send and reports
 * the result. deviceReceive only sets received, so run reports CHANGE_TELEPHONE on success and
 * 9999 otherwise.
 */
package torronex.Device.GSM.Writer;

import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSM.GSMRequest;

public class GSMTelephoneWriter extends GSMBasicWriter {

	String telephoneList[] = null;
	int position = 0;

	public GSMTelephoneWriter(GSMDevice d) {
		super(d, "GSMTelephoneWriter_" + d.getName());
		// The list is fetched once here, and getSequence reads this reference.
		telephoneList = device.telephone();
	}

	@Override
	public void run() {
		try {
			// received is cleared before sending so that the result reflects only this request.
			received = false;
			write("Send sequence. Wait...(max "
					+ (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
			device.send(getSequence(), getEndFinder());
			if (received) {
				device.dataChanged(this, GSMDevice.CHANGE_TELEPHONE);
				write("OK\r\n");
			}
		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			device.getPort().setTimeOutListener(null);
			if (!received)
				device.dataChanged(this, 9999);
		}
	}

	@Override
	public byte[] getSequence() {
		// The address byte here is 0, not the device address.
		char[] writeSequence = { 'S', 0, 49 };
		String text = "";
		// Each number is followed by ';'. For example, {"123", "456"} gives "123;456;", and an
		// empty list gives an empty text with zero payload length.
		for (String s : telephoneList) {
			text += s + ";";
		}
		GSMRequest para = new GSMRequest(writeSequence, text.length());
		para.setStringAbs(7, text);
		return para.getData();
	}


	@Override
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				if (uInt(data[0]) == WRITE_OK) {
					received = true;
					write(position + ". OK\r\n");
				} else 
					writeError(this, 0, "save sms failed");
			} catch (Exception ex) {
				writeError(this, 0, "save sms failed");
				ex.printStackTrace();
			}
			device.getPort().setTimeOutListener(null);
		} else
			writeError(this, 0, "save sms failed");
	}

}
