/*
 * Sends the device's time, packed into five bytes by getDate5Byte, as the payload of a long frame
 * with C 0x53 and CI 0x51. deviceReceive only sets received when it sees the acceptance byte.
 * Unlike the other writers here, it writes no status text and signals no dataChanged. getDate4Byte
 * packs the same time into a separate four-byte layout.
 */
package torronex.Device.MBusSocmec.Writer;

import torronex.Device.Common.BitTool;
import torronex.Device.MBusSocmec.MBusSocomecDevice;

import java.util.Calendar;

public class MBusDateWriter extends MBusBasicWriter {

	public MBusDateWriter(MBusSocomecDevice device) {
		super(device, "MBusDateWriter" + device.getName());
	}

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 0) {
			try {
				if (BitTool.uInt(data[0]) == WRITE_OK) {
					received = true;
				} else {
					writeError(this, 0, "");
					stopIt();
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
				stopIt();
			}
		} else {
			writeError(this, 0, "CheckSum failed");
			stopIt();
		}
	}

	public byte[] getSequence() {
		byte[] request = null;
		char[] date = getDate5Byte();
		request = getLongRequest(0x53, device.getDeviceAddress(), 0x51, date);
		return request;
	}

	public char[] getDate4Byte() {
		char[] ret = new char[4];
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(device.getDeviceTime());
		int dst = 0;
		if (calendar.getTimeZone().inDaylightTime(calendar.getTime())) {
			dst = 0x80;
		}
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR) - 2000;
		ret[0] = (char) minute;
		// Bit 7 of the hour byte flags daylight time, and the year offset is split: bits 0-2 go to
		// the top of the day byte and bits 3-6 go to the top of the month byte. Example: minute
		// 30, hour 10 outside daylight time, day 15, month 3 and year offset 24 give 1E 0A 0F 33.
		ret[1] = (char) (dst | hour);
		ret[2] = (char) ((year & 0x07) << 5 | day);
		ret[3] = (char) ((year & 0x78) << 1 | month);
		return ret;
	}

	/**
	 * Packs the device time into five bytes.
	 */
	public char[] getDate5Byte() {
		char[] ret = new char[5];
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(device.getDeviceTime());
		boolean dst = calendar.getTimeZone().useDaylightTime();
		int sec = calendar.get(Calendar.SECOND);
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR) - 2000;
		int temp = year + 8;
		// Seconds are doubled and offset by 0x88, so 59 gives 0xFE and still fits in one byte.
		// Example: year offset 24 (temp 32), month 3, day 15, hour 10, minute 30 and second 45
		// give E2 1E FA 30 04. Day bit 4 lands in bit 0 of byte 3, and hour bit 4 lands in bit 3
		// of byte 4.
		ret[0] = (char) (0x88 + sec * 2);
		ret[1] = (char) minute;
		ret[2] = (char) ((day << 4) & 0xf0 | hour & 0xf);
		int temp2 = (temp << 1) & 0xf;
		ret[3] = (char) ((month << 4) & 0xf0 | temp2 | (day >> 4) & 0x01);
		ret[4] = (char) ((temp >> 3) & 0x07 | ((hour >> 1) & 0x08));
		return ret;
	}

}
