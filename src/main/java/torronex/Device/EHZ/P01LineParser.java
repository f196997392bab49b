/*
 * Parses a load-profile header line whose fields sit in successive parentheses (timestamp, hex
 * type, period in minutes, channel count, then an identifier and a unit per channel), then turns
 * each following data line into a DataRow. The constructor parses the header at once, so addData
 * is meant to be called only afterwards. Each row is stamped from a calendar that starts at the
 * header time and moves forward one period per row. The hex lookup table is static and shared by
 * every instance.
 */
package torronex.Device.EHZ;

import torronex.DataRow;
import torronex.Debug;
import torronex.Device.ABB.ChannelEdisID;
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
	/**
	 * Interval length in seconds; the header gives minutes, so 15 becomes 900.
	 */
	int period = 0;
	int channelCount = 0;
	ArrayList<ChannelEdisID> list = new ArrayList<ChannelEdisID>();
	ArrayList<DataRow> dataList = new ArrayList<DataRow>();
	/**
	 * Time of the next data row, set from the header and advanced by addData.
	 */
	Calendar calendar = null;
	/**
<BOULLON-LINE-NR>(<RAP#+STEAMID>)<ZYKLUSID><DATETIME><STRUCTID><OBISCODE-VECTOR(VIF)>)<PERIODE><TUPELANZAHL>(<REGISTRIERWERTE WANDLERFAKTOR-VECTOR(MULTIPLIKATOR)>)<CHECKSUMME>)
P.01
1
P
E
029999999993
11080714560002
020000000000
0001
01
0000001EC17001
001CD0EF56
	 */
	public P01LineParser(String text) {
		this.text = text;
		try {
			// Header errors are only logged, so fields parsed before the failure keep their values
			// and the rest stay at their defaults.
			this.init();
		} catch (Exception ex) {
			System.err.println("line:" + text);
			ex.printStackTrace();
		}
	}

	public void init()
	{
		// The first parenthesized field is the timestamp; if there is no '(', indexOf gives -1 and
		// pos1 becomes 0.
		int pos1 = text.indexOf("(")+1;
		int pos2 = text.indexOf(")");
		String t = text.substring(pos1, pos2);
		// Twelve digits are a two-digit-year stamp, so 110807145600 becomes 20110807145600; longer
		// stamps drop their first character, which selects getUTC when it is '1' and getUTCGMT
		// otherwise.
		if (t.length() == 12)
		{
			t = "20" + t;
			time = Toolbox.getUTC(t, "yyyyMMddHHmmss");
		}
		else if (t.startsWith("1"))
		{
			t = "20" + t.substring(1);
			time = Toolbox.getUTC(t, "yyyyMMddHHmmss");
		}
		else {
			t = "20" + t.substring(1);
			time = Toolbox.getUTCGMT(t, "yyyyMMddHHmmss");
		}
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// Each later field is searched from the previous closing parenthesis, so the fields must
		// come in this order.
		pos1 = text.indexOf("(", pos2)+1;
		pos2 = text.indexOf(")", pos1);
		t = text.substring(pos1, pos2);
		// The type field is read as hex through the lookup table, so "1E" gives 30.
		type = getHexValue(t);
		pos1 = text.indexOf("(", pos2)+1;
		pos2 = text.indexOf(")", pos1);
		t = text.substring(pos1, pos2);
		period = Integer.parseInt(t) * 60;
		pos1 = text.indexOf("(", pos2)+1;
		pos2 = text.indexOf(")", pos1);
		t = text.substring(pos1, pos2);
		channelCount = Integer.parseInt(t);
		String edis = null;
		String unit = null;
		ChannelEdisID c;
		for (int i = 0; i < channelCount; i++)
		{
			// Each channel takes two consecutive fields: the identifier, then the unit.
			pos1 = text.indexOf("(", pos2)+1;
			pos2 = text.indexOf(")", pos1);
			edis = text.substring(pos1, pos2);
			channelCount = Integer.parseInt(t);
			pos1 = text.indexOf("(", pos2)+1;
			pos2 = text.indexOf(")", pos1);
			unit = text.substring(pos1, pos2);
			channelCount = Integer.parseInt(t);
			c = new ChannelEdisID(edis, unit);
			list.add(c);
		}
	}
	
	public long getTime()
	{
		return time;
	}
	
	public int getPeriod()
	{
		return period;
	}

	public int getType()
	{
		return type;
	}

	
	public ArrayList<ChannelEdisID> list()
	{
		return list;
	}
	
	public void addData(String line)
	{
		// A line without a closing parenthesis after its first character adds no row and leaves
		// the calendar unchanged.
		if ( line.indexOf(")") > 0)
		{
			int pos1 = 0;
			int pos2 = 0;
			double value = 0.0D;
			DataRow row = new DataRow(calendar.getTimeInMillis(), channelCount);
			for (int i = 0; i < channelCount; i++)
			{
				// Values come from consecutive parentheses, one per channel in header order; a
				// value that fails to parse is stored as 0.0 rather than dropping the row.
				pos1 = line.indexOf("(", pos2) + 1;
				pos2 = line.indexOf(")", pos1);
				try
				{
					value = Double.parseDouble(line.substring(pos1, pos2));
				} catch (Exception ex)
				{
					value = 0.0D;
					System.err.println("addData:" + line);
					ex.printStackTrace();
				}
				row.setRow(i, type , value);
			}
			data().add(row);
			// Advancing after each add gives row n the header time plus n periods, so with a
			// 900-second period the third row is 30 minutes after the header.
			calendar.add(Calendar.SECOND, getPeriod());
		}
	}
	
	public ArrayList<DataRow> data()
	{
		return dataList;
	}
	/**
	 * Shared by all instances and built on the first getHexValue call.
	 */
	public static HashMap<String, Integer> hex = null;

	public void initHex() {
		 hex = new HashMap<String, Integer>();
		// Keys are two-digit uppercase hex from "00" to "FF", so lowercase input finds no entry.
		for (int i = 0; i < 256; i++)
		{
			if (i < 16) {
				hex.put("0"+Integer.toHexString(i).toUpperCase(), i);
			}
			else
				hex.put(Integer.toHexString(i).toUpperCase(), i);
		}
	}

	public int getHexValue(String value) {
		if (hex == null)
			initHex();
		// A single digit is padded to two; an unknown single digit throws, while an unknown longer
		// value is logged and yields 0.
		if (value.length() == 1)
			return hex.get("0" + value).intValue();
		else {
			int i = 0;
			try
			{
			 i = hex.get(value).intValue();	
			} catch (Exception ex)
			{
				System.err.println("value:" + value);
			}
			return i;
		}

	}

	/**
	 * Clearing the static table makes the next getHexValue call, from any instance, rebuild it.
	 */
	public void finalize() throws Throwable {
		super.finalize();
		hex = null;
	}
	
	public static void main(String[] args) {
		ArrayList<DataRow> list = new ArrayList<DataRow>();
		P01LineParser p = null;
		try
		{
			String line = null;
			BufferedReader reader = new BufferedReader(new FileReader("lpdata.txt"));
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				// A header line starts a new parser; the previous parser's rows are moved into the
				// result list first, and the last parser is flushed after the loop.
				if (line.indexOf("P.01") >= 0)
				{
					if (p != null)
					{
						list.addAll(p.data());
						p.data().clear();
					}
					p = new P01LineParser(line);
				}
				else if (p != null)
					p.addData(line);
			}
			if ( p != null)
			{
				list.addAll(p.data());
				p.data().clear();
			}
			for (DataRow d : list)
				Debug.println("d:" + Toolbox.getTimeString(d.getTime()) + " " + d.getValue());
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
