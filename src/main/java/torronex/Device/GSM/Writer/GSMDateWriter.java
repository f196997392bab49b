/*
 * Writes the device's stored time to the device as a set-time request with command byte 2. A
 * WRITE_OK reply reports change code 11; any other outcome writes an error.
 */
package torronex.Device.GSM.Writer;

import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSM.GSMRequest;
import torronex.Tools.Toolbox;

import java.util.Calendar;

public class GSMDateWriter extends GSMBasicWriter {


	public GSMDateWriter(GSMDevice d) {
		super(d, "GSMDateWriter_" + d.getName());
	}

	@Override
	public byte[] getSequence() {
		char yearC = 0, year = 0, month = 0, day = 0, hour = 0, minute = 0, second = 0, dst = 0;
		java.util.Calendar c = null;
		c = Toolbox.getGMTCalendar();
		// The millisecond time is loaded into a GMT calendar, so every field below is a GMT value,
		// not local time.
		c.setTimeInMillis(device.getTime());
		day = (char) c.get(Calendar.DAY_OF_MONTH);
		// Calendar months count from 0, so 1 is added to send values 1 to 12.
		month = (char) (c.get(Calendar.MONTH) + 1);
		// The year is sent as a century and a two-digit year. For example, 2024 gives yearC 20 and
		// year 24.
		yearC = (char) (c.get(Calendar.YEAR) / 100);
		year = (char) (c.get(Calendar.YEAR) - yearC * 100);
		hour = (char) c.get(Calendar.HOUR_OF_DAY);
		minute = (char) c.get(Calendar.MINUTE);
		second = (char) c.get(Calendar.SECOND);
		// The field order is day, month, century, year, hour, minute, second, then dst, which
		// stays 0.
		char[] writeSequence = { 'S', deviceAddress, 2, day, month, yearC,
				year, hour, minute, second, dst };
		GSMRequest para = new GSMRequest(writeSequence);
		return (para.getData());
	}

	@Override
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				if (uInt(data[0]) == WRITE_OK) {
					received = true;
					device.dataChanged(this, 11);
					write("OK\r\n");
				} else
					writeError(this, 0, "set time failed");
			} catch (Exception ex) {
				writeError(this, 0, "set time failed");
				ex.printStackTrace();
			}
			device.getPort().setTimeOutListener(null);
		} else
			writeError(this, 0, "set time failed");
		stopIt();
	}
}
