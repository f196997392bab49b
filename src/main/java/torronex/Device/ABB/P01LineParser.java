/*
 * Parses load-profile text in which a header line containing "P.01" is followed by data lines,
 * with each field enclosed in parentheses. The constructor reads the header: start time, hex type,
 * period in minutes, and a channel count followed by that many edis/unit pairs. addData turns each
 * data line into a DataRow stamped with the running calendar time, which advances by the period
 * after every row. main shows the calling order: a new parser per header, data lines fed to the
 * current parser, and its rows collected before the next header.
 */
package torronex.Device.ABB;

import torronex.DataRow;
import torronex.Debug;
import torronex.Tools.Toolbox;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class P01LineParser {
	String text = null;
	long time = 0;
	int type = 0;
	int period = 0;
	int channelCount = 0;
	ArrayList<ChannelEdisID> list = new ArrayList<ChannelEdisID>();
	ArrayList<DataRow> dataList = new ArrayList<DataRow>();

	Calendar calendar = null;

	public P01LineParser(String text) {
		this.text = text;
		// Header parse errors are printed with the line and swallowed, so fields parsed before the
		// failure keep their values and the rest stay at their defaults.
		try {
			init();
		} catch (Exception e) {
			System.err.println("line:" + text);
			e.printStackTrace();
		}
	}

	public void init() {

		int pos1 = text.indexOf("(") + 1;
		int pos2 = text.indexOf(")");
		String t = text.substring(pos1, pos2);
		// Twelve digits get "20" prefixed to fit the 14-digit yyyyMMddHHmmss pattern; any other
		// length loses its first character, which selects getUTC for "1" and getUTCGMT otherwise.
		if (t.length() == 12) {
			t = "20" + t;
			time = Toolbox.getUTC(t, "yyyyMMddHHmmss");
		} else if (t.startsWith("1")) {
			t = "20" + t.substring(1);
			time = Toolbox.getUTC(t, "yyyyMMddHHmmss");
		} else {
			t = "20" + t.substring(1);
			time = Toolbox.getUTCGMT(t, "yyyyMMddHHmmss");
		}


		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		pos1 = text.indexOf("(", pos2) + 1;
		pos2 = text.indexOf(")", pos1);
		t = text.substring(pos1, pos2);
		type = getHexValue(t);

		pos1 = text.indexOf("(", pos2) + 1;
		pos2 = text.indexOf(")", pos1);
		t = text.substring(pos1, pos2);
		// Stored in seconds, e.g. "(15)" gives 900.
		period = Integer.parseInt(t) * 60;

		pos1 = text.indexOf("(", pos2) + 1;
		pos2 = text.indexOf(")", pos1);
		t = text.substring(pos1, pos2);
		channelCount = Integer.parseInt(t);
		String edis = null;
		String unit = null;
		for (int i = 0; i < channelCount; i++) {
			pos1 = text.indexOf("(", pos2) + 1;
			pos2 = text.indexOf(")", pos1);
			edis = text.substring(pos1, pos2);
			channelCount = Integer.parseInt(t);

			pos1 = text.indexOf("(", pos2) + 1;
			pos2 = text.indexOf(")", pos1);
			unit = text.substring(pos1, pos2);
			channelCount = Integer.parseInt(t);

			ChannelEdisID c = new ChannelEdisID(edis, unit);
			list.add(c);
		}
	}

	public long getTime() {
		return time;
	}

	public int getPeriod() {
		return period;
	}

	public int getType() {
		return type;
	}

	public ArrayList<ChannelEdisID> list() {
		return list;
	}

	public void addData(String line) {

		// A line without a closing parenthesis after index 0 adds no row and leaves the calendar
		// unchanged; an unparsable value is stored as 0.
		if (line.indexOf(")") > 0) {

			int pos1 = 0;
			int pos2 = 0;
			double value = 0;
			DataRow row = new DataRow(calendar.getTimeInMillis(), channelCount);

			for (int i = 0; i < channelCount; i++) {
				pos1 = line.indexOf("(", pos2) + 1;
				pos2 = line.indexOf(")", pos1);
				try {
					value = Double.parseDouble(line.substring(pos1, pos2));
				} catch (Exception ex) {
					value = 0;
					System.err.println("addData:" + line);
					ex.printStackTrace();
				}
				row.setRow(i, type, value);
			}
			data().add(row);
			calendar.add(Calendar.SECOND, getPeriod());

		}

	}

	public ArrayList<DataRow> data() {
		return dataList;
	}

	public static HashMap<String, Integer> hex = null;

	/**
	 * Maps the uppercase two-character strings "00" to "FF" to 0 through 255.
	 */
	public void initHex() {
		hex = new HashMap<String, Integer>();
		for (int i = 0; i < 256; i++) {
			if (i < 16) {
				hex.put("0" + Integer.toHexString(i).toUpperCase(), i);
			} else {
				hex.put(Integer.toHexString(i).toUpperCase(), i);
			}
		}
	}

	public int getHexValue(String value) {
		if (hex == null) {
			initHex();
		}
		if (value.length() == 1) {
			return hex.get("0" + value);
		}
		// An unmapped value, such as lowercase input, makes unboxing the null lookup throw; the
		// catch leaves 0.
		int i = 0;
		try {
			i = hex.get(value);
		} catch (Exception ex) {
			System.err.println("value:" + value);
		}
		return i;
	}

	/**
	 * The map is static, so this clears it for every instance; getHexValue rebuilds it on next
	 * use.
	 */
	public void finalize() throws Throwable {
		super.finalize();
		hex = null;
	}

	public static void main(String[] args) {
		ArrayList<DataRow> list = new ArrayList<DataRow>();
		P01LineParser p = null;
		try {
			String line = null;
			BufferedReader reader = new BufferedReader(new FileReader(
					"lpdata.txt"));
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.indexOf("P.01") >= 0) {
					if (p != null) {
						list.addAll(p.data());
						p.data().clear();

					}
					p = new P01LineParser(line);
				} else {
					if (p != null) {
						p.addData(line);
					}
				}
			}
			if (p != null) {
				list.addAll(p.data());
				p.data().clear();
			}
			for (DataRow d : list) {
				Debug.println("d:"
						+ Toolbox.getTimeString(d.getTime()) + " " + d.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
