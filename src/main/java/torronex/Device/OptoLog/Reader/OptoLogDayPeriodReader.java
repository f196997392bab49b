/*
 * Collects day-period records one calendar day at a time, from the start of from's GMT day up to
 * till. Each day's request carries that date. deviceReceive either adds the reply to the device's
 * day-period data, prints the device's error number, or sets checkSumError, and waitFor polls
 * those flags. After the loop, the code passed to dataChanged and the text written depend on
 * whether the last reply arrived and whether any rows were gathered.
 */
package torronex.Device.OptoLog.Reader;

import torronex.DataRow;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogPara;
import torronex.Device.OptoLog.OptoLogRequest;
import torronex.TimeOutException;
import torronex.Tools.Toolbox;

import java.util.Calendar;

public class OptoLogDayPeriodReader extends OptoLogBasicReader {

	long from = 0;
	long till = 0;

	/**
	 * Reset before each request and set by deviceReceive for a short, failing or unparsable reply;
	 * it ends waitFor's polling early.
	 */
	boolean checkSumError = false;

	public OptoLogDayPeriodReader(OptoLogDevice device, long from, long till) {
		super(device, "OptoLogDayPeriodReader_" + device.getName());

		this.from = from;
		this.till = till;
	}

	@Override
	public void startReading() {
		Calendar c = Toolbox.getGMTCalendar();
		c.setTimeInMillis(from);

		// Clearing hour, minute and second moves the first request to the GMT calendar day
		// containing from.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);

		// Both lists are emptied first, so the size check after the loop counts only rows from
		// this run.
		device.optoLogDayPeriodData().clear();
		if (device.lastOptoLogDayPeriodData() != null) {
			device.lastOptoLogDayPeriodData().clear();
		}

		byte[] readSeq = null;

		int count = 0;


		long startTime = System.currentTimeMillis();
		// The loop also ends when active turns false or after 15 minutes in total, whatever is
		// left before till.
		final long PERIOD_MILLIS = 15 * 60 * 1000;

		while (c.getTimeInMillis() < till && active
				&& (System.currentTimeMillis() - startTime) < PERIOD_MILLIS) {
			received = false;

			write("Send readsequence. Wait...(max " + (maxWait / 1000)
					+ "sec )  "
					+ Toolbox.getTimeString("dd.MM.yyyy HH:mm", c.getTime())
					+ "\r\n");

			initTimeOut();

			checkSumError = false;

			readSeq = getSequence(c.getTimeInMillis());

			try {
				device.send(readSeq, getEndFinder());
				// The day advances only when send returns normally, so a day whose send timed out
				// is requested again.
				c.add(Calendar.DAY_OF_YEAR, 1);
				try {
					sleep(200);
				} catch (InterruptedException e) {
				}
			} catch (TimeOutException t) {

				write("Timeout \r\n");
				// count covers the whole run. The fourth timeout breaks the loop, and a timeout of
				// type 99 within the first three clears active.
				count++;

				if (count <= 3) {
					if (t.getType() == 99) {
						active = false;
					}
				} else {
					t.printStackTrace();
					break;
				}
			}
		}

		// If the last reply never came but earlier days produced rows, this reports partial
		// success up to the time of the last row.
		if (!received && device.optoLogDayPeriodData().size() > 0) {
			device.dataChanged(this, OptoLogDevice.CHANGE_DAYPERIOD);
			DataRow r = device.optoLogDayPeriodData().get(
					device.optoLogDayPeriodData().size() - 1);
			write("OK TILL " + Toolbox.getTimeString(r.getTime()) + "\r\n");
		} else if (received) {
			device.dataChanged(this, OptoLogDevice.CHANGE_DAYPERIOD);
			write("OK\r\n");
		} else {
			device.dataChanged(this, 9999);
		}
	}

	@Override
	public boolean waitFor(long max) {
		boolean ret = true;
		long i = 0;
		// Polls every 200 ms, so max 5000 allows up to 25 polls before the timeout error is
		// written.
		while ((!checkSumError && !received) && (i < max) && active) {
			try {
				Thread.sleep(200);
				i += 200;
			} catch (InterruptedException e) {
			}
		}
		if (checkSumError) {
			try {
				// A checksum failure waits two 3-second sleeps before reporting false.
				Thread.sleep(3000);
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			ret = false;
		} else if (i >= max) {
			writeError(this, 0, "timeout");
			ret = false;
		}
		return ret;
	}

	@Override
	public byte[] getSequence() {
		return null;
	}

	public byte[] getSequence(long from) {

		char yearC = 0;
		char year = 0;
		char month = 0;
		char day = 0;
		char dst = 0;

		Calendar c = null;

		c = Toolbox.getGMTCalendar();

		c.setTimeInMillis(from);

		day = (char) c.get(Calendar.DATE);
		month = (char) (c.get(Calendar.MONTH) + 1);

		// The year is split into century and two-digit year: 2024 gives yearC 20 and year 24; dst
		// is always sent as 0.
		yearC = (char) (c.get(Calendar.YEAR) / 100);
		year = (char) (c.get(Calendar.YEAR) - yearC * 100);

		char readSequence[] = { 'S', device.getDeviceAddressAsChar(), '+',
				day, month, yearC, year, dst };
		OptoLogRequest para = new OptoLogRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		if ((data != null) && (data.length > 5)) {
			try {
				OptoLogPara para = new OptoLogPara(device, data);
				if (para.checkCRC_FW()) {

					// Byte 6 holds the reply type; 0xff marks an error whose number is in byte 7,
					// and that case is still counted as received.
					int type = para.getByteAsChar(6);
					received = true;

					if (type != 0xff) {
						// Passes the reader's from field, not the day that was just requested.
						device.initDayPeriodData(para, from);
					} else {
						int error = para.getByteAsChar(7);
						switch (error) {
						case 3:
							write("Zeitstempel nicht plausibel" + "\r\n");
							break;
						case 4:
							write("Kein Wert vorhanden" + "\r\n");
							break;
						default:
							write("Fehlernr.:" + error + "\r\n");
							break;
						}

					}
				} else {
					writeError(this, 0, "CheckSum failed");
					checkSumError = true;
				}

			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
				checkSumError = true;
			}
		} else {
			writeError(this, 0, "CheckSum failed");
			checkSumError = true;
		}
	}
}
