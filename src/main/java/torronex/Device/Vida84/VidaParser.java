/*
 * Turns logger CSV text held in a byte array into DataRow objects, one per line, each with a
 * timestamp and numeric values. Lines are ignored until the first blank line. After that, only
 * lines longer than 10 characters that contain ':' and not "not logged" count as data.
 * initDelemiter picks ';' or ',' from the first such line that decides it, and parse then splits
 * each line into a date, parsed by readDate in one of three layouts, and its values. Rows whose
 * time is not after refDate are discarded. main and initTest run the parser on a local test file.
 */
package torronex.Device.Vida84;

import torronex.DataRow;
import torronex.Debug;
import torronex.Tools.LineReader;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class VidaParser
{

	File file = null;

	byte[] data = null;

	ArrayList<DataRow> valueList = new ArrayList<DataRow>();

	/**
	 * Cut-off in epoch milliseconds. A date that fails to parse yields 0 and is dropped by this
	 * check.
	 */
	static long refDate = 1045639127083l;

	/**
	 * Kept when no data line decides the delimiter.
	 */
	private String delemiter = ";";
	
	public VidaParser(byte[] data)
	{
		this.data = data;
	}

	public VidaParser()
	{
	}
		
	public static void main(String[] args)
	{
		VidaParser vidaparser = new VidaParser();
		Debug.init();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2003);
		c.set(Calendar.MONTH, 1);
		vidaparser.initTest();
		vidaparser.parse();
		for (DataRow r : vidaparser.list())
		{
			Debug.println("R:" + r);
		}
	}

	/**
	 * Reads the file in 400-byte chunks, growing data to exactly the bytes read. On an error, data
	 * keeps whatever was read before it, which is null if nothing was read.
	 */
	public void initTest()
	{		
		file = new File("c:" + File.separator + "temp" + File.separator + "logger3.csv");
		byte[] buffer = new byte[400];
		int read = 0;
		int pos = 0;
		try
		{
			FileInputStream input = new FileInputStream(file);
			while ((read = input.read(buffer)) > 0)
			{ 
				if (data == null)
				{
					data = new byte[read];
				}
				else if (data.length < pos + read)
				{
					byte[] bx = new byte[pos + read];
					System.arraycopy(data, 0, bx, 0, data.length);
					data = bx;
				}
				System.arraycopy(buffer, 0, data, pos, read);
				pos += read;
			}
			input.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void parse()
	{
		initDelemiter();
		LineReader r = new LineReader(data);
		// The first line is taken and trimmed before the null check, so data must hold at least
		// one line.
		String s = r.next().trim();
		boolean start = false;
		while (s != null)
		{
			if (start && s.trim().length() > 10 && s.indexOf("not logged") < 0 && s.indexOf(":") > 0)
			{
				s = s.replaceAll("\\\"", "");
				parseLine(s.trim());
			}
			// The blank line is checked after the data test, so it starts the data section without
			// being parsed itself.
			if (s.trim().length() == 0)
				start = true;
			s = r.next();
		}
	}

	/**
	 * Example: in "12.03.2003 10:00:00;1,5;2", ';' is at index 19, which is past 8, so ';' is
	 * chosen. With no ';' at all, ',' is chosen. Otherwise ',' is chosen only if the first comma
	 * lies at index 1 to 5 and further commas exist from index 6 and 7. If none of these holds,
	 * the next line is tried.
	 */
	public void initDelemiter()
	{
		LineReader r = new LineReader(data);
		String s = r.next().trim();
		boolean start = false;
		while (s != null)
		{
			if (start && s.trim().length() > 10 && s.indexOf("not logged") < 0 && s.indexOf(":") > 0)
			{
				int c = s.indexOf(",");
				int m = s.indexOf(";");
				if (m > 8)
				{
					delemiter = ";";
					return;
				}
				else if (m < 0)
				{
					delemiter = ",";
					return;
				}
				else
				{
					if (c > 0 && c < 6)
					{
						if (s.indexOf(",",6) > 0 && s.indexOf(",",7) > 0)
						{
							delemiter = ",";
							return;
						}
					}					
				}
			}
			if (s.trim().length() == 0)
				start = true;
			s = r.next();
		}
	}
	
	public void parseLine(String line)
	{
		String date = "";
		long time = 0;
		ArrayList<String> values = new ArrayList<String>();
		DataRow row = null;
		String v = null;
		// The search starts at index 6, so a comma early in "Mon, 3 Mar ..." is not taken as the
		// separator.
		int pos = line.indexOf(delemiter,6);
		if (pos > 0)
		{
			date = line.substring(0, pos).trim();
			v = line.substring(pos + 1);
			time = readDate(date);
		}
		if (v != null && time > refDate)
		{
			// StringTokenizer merges adjacent delimiters, so an empty field is skipped and the
			// values after it move one position left.
			StringTokenizer z = new StringTokenizer(v, delemiter);			
			String s = null;
			while (z.hasMoreTokens())
			{
				s = z.nextToken().trim();
				values.add(s);
			}
			if (values.size() > 0)
			{
				row = new DataRow(time, values.size());
				int i = 0;
				double value = 0;
				for (String s0 : values)
				{
					try
					{
						// Decimal commas are accepted: "1,5" becomes 1.5. A token such as "-"
						// becomes 0, with no stack trace printed.
						value = Double.parseDouble(s0.replace(',', '.'));
					}
					catch (NumberFormatException ex)
					{
						if (s0 != null)
						{
							// A token that cannot be parsed is stored as 0.
							value = 0;
							if (s0.indexOf("-") < 0)
								ex.printStackTrace();
						}
					}
					row.setRow(i, 0, value);
					i++;
				}
				valueList.add(row);
			}
		}
	}

	public ArrayList<DataRow> list()
	{
		return valueList;
	}

	/**
	 * A ':' at index 2 means time-first, as in "10:15:00 12.03.2003". Any comma selects the
	 * day-name layout; anything else is read as day-first date then time.
	 */
	public long readDate(String date)
	{
		long ret = 0;
		String d = date.replace('"', ' ').trim();
		int p1 = d.indexOf(",");
		int p2 = d.indexOf(":");
		if (p2 == 2)
			ret = getUTC(d.trim(), "HH:mm:ss dd.MM.yyyy");
		else if (p1 > 0)
			ret = getUTC(d, "EEE, d MMM yyyy HH:mm:ss Z");
		else
			ret = getUTC(d.trim(), "dd.MM.yyyy HH:mm:ss");
		return ret;
	}
	
	 
	/**
	 * Uses the default time zone and US month and day names. Returns 0 when the text does not
	 * match, because parse with a ParsePosition returns null instead of throwing. Trailing text
	 * after a match is ignored.
	 */
	public static synchronized long getUTC(String time, String format)
	{
		long ret = 0;
		ParsePosition parsePosition = new ParsePosition(0);		
		try
		{
			SimpleDateFormat simpleDateFormat = null;
			simpleDateFormat = new SimpleDateFormat(format, Locale.US);
			simpleDateFormat.setCalendar(Calendar.getInstance());
			if (time != null)
			{
				Date date = simpleDateFormat.parse(time, parsePosition);
				if (date != null)
					ret = date.getTime();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same as getUTC, but parses in a fixed GMT+01:00 zone, so summer time is not applied.
	 */
	public static synchronized long getUTCWinter(String time, String format)
	{
		long ret = 0;
		ParsePosition parsePosition = new ParsePosition(0);		
		try
		{
			SimpleDateFormat simpleDateFormat = null;
			simpleDateFormat = new SimpleDateFormat(format);			
			simpleDateFormat.setCalendar(Calendar.getInstance(
					TimeZone.getTimeZone("GMT+01:00"), Locale.GERMANY));  
			if (time != null)
			{
				Date date = simpleDateFormat.parse(time, parsePosition);
				if (date != null)
					ret = date.getTime();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
}
