/*
 * Parses one text row of a temperature program into a timestamp from Toolbox.getUTC plus a
 * temperature, or builds a row from numbers. The String constructor splits on a comma or semicolon
 * and detects the timestamp pattern once, through initDateFormat, into the static dateFormat that
 * all later rows share.
 */
package torronex.Device.MSL3;

import torronex.Debug;
import torronex.Tools.MyTokenizer;
import torronex.Tools.Toolbox;

import java.math.BigDecimal;

public class ProgramRow {

	
	long time = 0;
	double temperature = 0;
	boolean isValid = false;
	static String dateFormat = null;
	
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public double getTemperature() {
		return temperature;
	}
	public int getTemperatureInt() {
		// Multiplies through BigDecimal so the decimal text of the double is scaled exactly, then
		// intValue truncates toward zero: 21.57 gives 2157, -3.456 gives -345.
		return BigDecimal.valueOf(temperature).multiply(BigDecimal.valueOf(100)).intValue();
	}
	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}
	
	public ProgramRow(long time, double temperature)
	{
		this.time = time;
		this.temperature = temperature;
	}
	
	/**
	 * Reverses getTemperatureInt, so 2150 gives 21.5; an int argument picks this overload, not the
	 * double one.
	 */
	public ProgramRow(long time, int temperatureInt)
	{
		this.time = time;
		this.temperature = temperatureInt/100.0;
	}
	
	public ProgramRow(String row)
	{
		if (row != null)
		{
			// indexOf > 0 requires text before the separator. A row holding both separators passes
			// both blocks, and the semicolon split then overwrites time and temperature.
			if (row.indexOf(",") > 0)
			{
				MyTokenizer t = new MyTokenizer(row, ",");
				String ts = t.get(0);
				
				// Detection runs only while the shared static is still null, so any later row in
				// another format is parsed with the first detected pattern.
				if (dateFormat == null)
				{
					initDateFormat(ts);
				}
				if (dateFormat != null)
				{
					ts = ts.replace('T', ' ');
					this.time = Toolbox.getUTC(ts, dateFormat);
					this.temperature = t.getDouble(1);
					if (time > 0)
						isValid = true;
				}
				else
				{
					Debug.println("Invalid date:" + ts);
				}
			}
			
			if (row.indexOf(";") > 0)
			{
				MyTokenizer t = new MyTokenizer(row, ";");
				String ts = t.get(0);
				
				if (dateFormat == null)
				{
					initDateFormat(ts);
				}
				if (dateFormat != null)
				{
					ts = ts.replace('T', ' ');
					this.time = Toolbox.getUTC(ts, dateFormat);
					this.temperature = t.getDouble(1);
					if (time > 0)
						isValid = true;
				}
				else
				{
					Debug.println("Invalid date:" + ts);
				}
			}
		}
	}
	

	/**
	 * Picks a pattern family by the first separator test that matches ('T', then '.', then '-',
	 * else digits only) and tries its variants in order, taking a result below 30000 as a failed
	 * parse; time is set as a side effect, and the pattern is kept only when time ends above
	 * 30000.
	 */
	public void initDateFormat(String dateText)
	{
		String d = dateText.trim();
		String f = null;
		
		if (d.indexOf("T") > 0)
		{
			d = d.replace('T', ' ');
			f = "yyyy-MM-dd HH:mm:ssX";
		
			time = Toolbox.getUTC(d, f);
		}
		else
		if (d.indexOf(".") > 0)
		{
			f = "dd.MM.yyyy HH:mm";
			time = Toolbox.getUTC(d, f);
			if (time < 30000)
			{
				f = "dd.MM.yyyy HH:mm:ss";
				time = Toolbox.getUTC(d, f);
			}

			if (time < 30000)
			{
				f = "dd.MM.yy HH:mm";
				time = Toolbox.getUTC(d, f);
			}

			if (time < 30000)
			{
				f = "dd.MM.yy HH:mm:ss";
				time = Toolbox.getUTC(d, f);
			}
		}
		else
		if (d.indexOf("-") > 0)
		{
			f = "yyyy-MM-dd HH:mm";
			time = Toolbox.getUTC(d, f);
			if (time < 30000)
			{
				f = "yyyy-MM-dd HH:mm:ss";
				time = Toolbox.getUTC(d, f);
			}

			if (time < 30000)
			{
				f = "yy-MM-dd HH:mm";
				time = Toolbox.getUTC(d, f);
			}
			
			if (time < 30000)
			{
				f = "yy-MM-dd HH:mm:ss";
				time = Toolbox.getUTC(d, f);
			}

			
		}
		else
		{
			f = "yyyyMMddHH";
			time = Toolbox.getUTC(d, f);
			if (time < 30000)
			{
				f = "yyMMddHH";
				time = Toolbox.getUTC(d, f);
			}

			if (time < 30000)
			{
				f = "yyyyMMddHHmm";
				time = Toolbox.getUTC(d, f);
			}

			if (time < 30000)
			{
				f = "yyMMddHHmm";
				time = Toolbox.getUTC(d, f);
			}
		}
		
		if (time > 30000)
		{
			dateFormat = f;
		}
		
	}
	
	
	public boolean isValid()
	{
		return isValid;
	}
	
	@Override
	public String toString()
	{
		return Toolbox.getTimeString("yyMMddHH", time) + "," + temperature;
	}
}
