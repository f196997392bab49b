/*
 * Reads stored period data for the range from..till, stepping through it in three-hour blocks.
 * startReading moves a GMT calendar from the start of the block that holds from, sending one
 * time-stamped request per block. deviceReceive hands each good reply to device.initPeriodData and
 * reports failures through the shared checkSumError field instead of stopping. checkSumError,
 * together with received, drives the retry logic in startReading and the polling in waitFor. When
 * the walk ends, a change notice tells whether any data came in.
 */
package torronex.Device.EABox.Reader;

import torronex.DataRow;
import torronex.Debug;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxPara;
import torronex.Device.EABox.EABoxRequest;
import torronex.TimeOutException;
import torronex.Tools.Toolbox;

import java.util.Calendar;

public class EABoxPeriodReader extends EABoxBasicReader {

	/**
	 * Range bounds in epoch milliseconds. They are passed unchanged to device.initPeriodData for
	 * every accepted reply.
	 */
	long from = 0;
	long till = 0;

	/**
	 * Set by deviceReceive when a reply is null, too short, fails the CRC or cannot be parsed.
	 * Cleared before each send.
	 */
	boolean checkSumError = false;

	/**
	 * from start time of the measuring period in ms
	 * till end time of the measuring period in ms
	 */
	public EABoxPeriodReader(EABoxDevice device, long from, long till) {
		super(device, "EABoxPeriodReader_" + device.getName());
		this.from = from;
		this.till = till;
	}

	@Override
	public void startReading() {
		Calendar c = Toolbox.getGMTCalendar();
		c.setTimeInMillis(from);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		// Rounds down to a three-hour block. From 14:37 GMT, minutes and seconds are zeroed to
		// give 14:00, then 14 % 3 = 2 hours are subtracted, giving 12:00.
		c.add(Calendar.HOUR_OF_DAY, -(c.get(Calendar.HOUR_OF_DAY) % 3));
		// Old rows are discarded so the size check after the walk only counts this run.
		device.eaBoxData().clear();

		byte[] readSeq = null;
		int count = 0;
		long maxWait = 12000L; // 12sec
		int checkSumCount = 0;
		// A block starting up to six minutes after till is still requested: with till at 15:00,
		// the 15:00 block is sent because 15:00 < 15:06.
		long myTill = till + 360000L; // 6 min

		while ((c.getTimeInMillis() < myTill) && active) {
			received = false;
			device.getPort().setDataLength(0);
			device.getPort().setWriteData(false);
			// Reset per block, so each block gets one send plus up to five checksum retries.
			checkSumCount = 0;

			do {
				readSeq = getSequence(c.getTimeInMillis());
				try {
					checkSumError = false;
					write("Send readsequence. Wait...(max "
							+ (maxWait / 1000L) + "sec )  "
							+ Toolbox.getTimeString("dd.MM.yyyy HH:mm", c.getTime())
							+ "\r\n");
					Debug.p("Send readsequence. Wait...(max "
							+ (maxWait / 1000L) + "sec )  "
							+ Toolbox.getTimeString("dd.MM.yyyy HH:mm", c.getTime())
							);
					device.send(readSeq, getEndFinder());
					// count is reset only when a send returns without a timeout. Four timeouts in
					// a row are therefore needed to end the walk.
					count = 0;
					// The calendar advances only after a good reply, so a checksum retry resends
					// the same timestamp. At a block boundary it moves three hours; otherwise it
					// moves to the next boundary, e.g. 13:00 moves by 3 - 13 % 3 = 2 hours to
					// 15:00.
					if (!checkSumError) {
						if (c.get(Calendar.HOUR_OF_DAY) % 3 == 0) {
							c.add(Calendar.HOUR_OF_DAY, 3);
						} else {
							c.add(Calendar.HOUR_OF_DAY, 3 - c
									.get(Calendar.HOUR_OF_DAY) % 3);
						}
					}

				} catch (TimeOutException t) {
					// A timeout does not advance the calendar, so the same block is requested
					// again. The fourth consecutive timeout breaks out, and the check below ends
					// the walk.
					if (++count > 3) {
						break;
					}
				}
			} while (checkSumError && checkSumCount++ < 5);
			if (checkSumError || count > 3) {
				break;
			}
		}
		// received is cleared at the start of each block, so here it tells only whether the last
		// block succeeded. If the last block failed but rows exist, the change is still announced
		// together with the last row's time.
		if (!received && device.eaBoxData().size() > 0) {
			device.dataChanged(this, EABoxDevice.CHANGE_LP);
			DataRow r = device.eaBoxData().get(
					device.eaBoxData().size() - 1);
			write("OK TILL " + Toolbox.getTimeString(r.getTime()) + "\r\n");
		} else if (received) {
			device.dataChanged(this, EABoxDevice.CHANGE_LP);
			write("OK\r\n");
		} else {
			// Nothing was read, so change code 9999 is sent, the same failure code the other
			// readers use.
			device.dataChanged(this, 9999);
		}
	}

	@Override
	public byte[] getSequence() {
		// Returns null; startReading uses the time-stamped overload instead.
		return null;
	}

	/**
	 * Builds an 11-character request with command 5 for the given GMT time, rounded down to a
	 * quarter hour. The year is split into a century part and a two-digit part. It asks for at
	 * most 12 quarter-hour parts, and never for parts past the next midnight.
	 */
	public byte[] getSequence(long from) {
		char yearC = 0;
		char year = 0;
		char month = 0;
		char day = 0;
		char hour = 0;
		char minute = 0;
		char dst = 0; // Sommerzeit
		Calendar c = null;

		c = Toolbox.getGMTCalendar();
		 // Rounds to a 15-minute boundary: 12:07:30 becomes 12:00:00.
		 from = from - from % 900000L;

		// GMT
		c.setTimeInMillis(from);
		day = (char) c.get(Calendar.DAY_OF_MONTH);
		month = (char) (c.get(Calendar.MONTH) + 1);
		yearC = (char) (c.get(Calendar.YEAR) / 100);
		year = (char) (c.get(Calendar.YEAR) - 100 * yearC);

		hour = (char) c.get(Calendar.HOUR_OF_DAY);

		minute = (char) c.get(Calendar.MINUTE);
		// max 12 parts of 15min up to the end of the day
		c.add(Calendar.DAY_OF_YEAR, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		// Seconds from the rounded time to the next midnight; the long division truncates before
		// widening to double. At 23:00 this gives 3600 s and 3600 / 900 = 4 parts, while at 12:00
		// it gives 48 parts, capped to 12.
		double delta = (c.getTimeInMillis() - from) / 1000L;

		char parts = (char) (delta / 900D);
		if (parts > 12) {
			parts = 12;
		}

		char[] readSequence = new char[11];
		readSequence[0] = 'S'; // Start byte
		readSequence[1] = device.getDeviceAddressAsChar(); // master address
		// EABox
		readSequence[2] = 5; // request EABox period data read
		readSequence[3] = day;
		readSequence[4] = month;
		readSequence[5] = yearC;
		readSequence[6] = year;
		readSequence[7] = hour;
		readSequence[8] = minute;
		readSequence[9] = parts;
		// dst stays 0 in every request built here.
		readSequence[10] = dst;

		EABoxRequest para = new EABoxRequest(readSequence);
		return para.getData();
	}

	@Override
	public boolean waitFor(long max) {
		boolean ret = true;
		long i = 0L;
		while (((!checkSumError) && !received) && (i < max) && active) {
			try {
				Thread.sleep(200);
				i = i + 200;
			} catch (InterruptedException e) {
			}
		}
		if (checkSumError) {
			try {
				Thread.sleep(3000L);
				Thread.sleep(3000L);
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
	public void deviceReceive(byte[] data) {

		if (data != null && data.length > 5) {
			try {
				EABoxPara para = new EABoxPara(data);
				if (para.checkCRC_FW()) {
					int type = para.getByteAsChar(6);
					received = true;

					// Type 255 marks an error frame, and the error code is printed. Error frames
					// still set received, so the walk goes on.
					if (type != 255) {
						device.initPeriodData(from, till, para);
					} else {
						int error = para.getByteAsChar(7);
						switch (error) {
						case 0x03:
							write("Zeitstempel nicht plausibel\r\n");
							break;
						case 0x04:
							write("Kein Wert vorhanden\r\n");
							break;
						default:
							write("Fehlernr.:" + error + "\r\n");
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
