/*
 * Stands in for the FrontOffice database library (frontoffice.Database): its helper functions.
 */
package frontoffice.Database;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Toolbox {

	/** The calendar of that minute; month counts from 1. */
	public static Calendar getCalendar(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, 0);
		return c;
	}

	public static String getTimeString(Date date) {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date);
	}

	public static String getTimeString(long time) {
		return getTimeString(new Date(time));
	}

	public static OutputStreamWriter getFileWriter(File file, boolean append) throws IOException {
		return new OutputStreamWriter(new FileOutputStream(file, append));
	}

	public static OutputStreamWriter getFileWriter(String fileName) throws IOException {
		return getFileWriter(new File(fileName), false);
	}

	public static InetAddress getHost() throws UnknownHostException {
		return InetAddress.getLocalHost();
	}

	public static String nvl(String text) {
		return text == null ? "" : text;
	}
}
