/*
 * Turns text lines holding one or two OBIS entries of the form code(value*unit) into VLData rows
 * gathered in one list. Callers thread the channel counter through addData: it returns the number
 * of the last row added, to pass in with the next line. Entries whose code contains ":0.0.0" or
 * ":96." are skipped and use no channel number.
 */
package torronex.Device.EHZ;

import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.HashMap;

public class VLLineParser {

	ArrayList<VLData> dataList = new ArrayList<VLData>();
	String dateString = null;
	String timeString = null;
	
	public VLLineParser() {
	}
	
	/**
	 * Joins the date and time strings when both are set, uses the date alone otherwise, and
	 * returns 0 when no date is set.
	 */
	public long getTime()
	{
		long ret = 0;
		if (dateString != null && timeString != null)
			ret = Toolbox.getUTC(dateString + timeString, "yyMMddHHmmss");
		else if (dateString != null)
			ret = Toolbox.getUTC(dateString, "yyMMdd");
		return ret;
	}
	
	public int addData(int channelNr, String line)
	{
		if (line.indexOf(")") > 0)
		{
			int pos1 = 0;
			int pos2 = 0;
			String obis = null;
			String text = null;
			String textValue = null;
			double value = 0.0D;
			String unit = null;
			VLData row = null;
			try {
				// The code begins one character before the first '-', so "1-0:1.8.0(000123.4*kWh)"
				// gives "1-0:1.8.0"; a line with no '-' gives -2 here, and if it has a '(' the
				// substring throws and the outer catch logs it.
				pos1 = line.indexOf("-", pos2) - 1;
				pos2 = line.indexOf("(", pos1);
				
				if (pos2 > 0)
				{
					obis = line.substring(pos1, pos2);
					pos1 = pos2 + 1;
					pos2 = line.indexOf(")", pos1);
					text = line.substring(pos1, pos2).trim();
					if (obis.indexOf(":0.0.0") < 0 && obis.indexOf(":96.") < 0)
					{
						try {
							// Text after the first '*' is the unit, so "000123.4*kWh" gives value
							// 123.4 and unit "kWh"; a value that fails to parse is kept as 0.0
							// alongside its raw text.
							int pos3 = text.indexOf("*");
							if (pos3 > 0) {
								unit = text.substring(pos3 + 1);
								textValue = text.substring(0, pos3);
							} else {
								unit = "";
								textValue = text;
							}
							value = Double.parseDouble(textValue);
						} catch (NumberFormatException ex1) {
							value = 0.0D;
							ex1.printStackTrace();
						}
	
						// Numbering continues from the passed value plus one, and rows are stamped
						// with the current clock, not with getTime.
						channelNr++;
						row = new VLData(System.currentTimeMillis(), obis,
								value, text, unit, channelNr);
						data().add(row);
					}
	
					// The search continues after the first entry's ")"; the code starts one
					// character before the '-', as the first one does.
					pos1 = line.indexOf("-", pos2) - 1;
					pos2 = line.indexOf("(", pos1);
					// With no '-' after the first entry, indexOf gives -1 and pos1 becomes -2, so
					// a second entry is read only when a '-' follows the first.
					if (pos1 > 0 && pos2 > 0) {
						obis = line.substring(pos1, pos2);
						pos1 = pos2 + 1;
						pos2 = line.indexOf(")", pos1);
						text = line.substring(pos1, pos2).trim();
						if (obis.indexOf(":0.0.0") < 0 && obis.indexOf(":96.") < 0) {
							try {
								int pos3 = text.indexOf("*");
								if (pos3 > 0) {
									unit = text.substring(pos3 + 1);
									textValue = text.substring(0, pos3);
								} else {
									unit = "";
									textValue = text;
								}
								value = Double.parseDouble(textValue);
							} catch (NumberFormatException ex1) {
								value = 0.0D;
								ex1.printStackTrace();
							}
	
							channelNr++;
							row = new VLData(System.currentTimeMillis(), obis,
									value, text, unit, channelNr);
							data().add(row);
						}
					}
				}
			} catch (Exception ex)
			{
				System.err.println("Line:" + line);
				ex.printStackTrace();
			}
		}
		return channelNr;
	}
	
	public ArrayList<VLData> data()
	{
		return dataList;
	}
	/**
	 * Static table shared by every instance, keyed by two-digit uppercase hex strings.
	 */
	public static HashMap<String, Integer> hex = null;

	public void initHex() {
		 hex = new HashMap<String, Integer>();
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
	 * Clearing the static table makes the next getHexValue call rebuild it.
	 */
	public void finalize() throws Throwable {
		super.finalize();
		hex = null;
	}

}
