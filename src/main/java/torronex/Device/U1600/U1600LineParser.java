/*
 * Turns one semicolon-separated record into a DataRow: the first two fields form the timestamp,
 * and each following field fills one of channelCount values, with decimal commas accepted. isDST
 * picks which Toolbox conversion reads the time.
 */
package torronex.Device.U1600;

import torronex.DataRow;
import torronex.Tools.Toolbox;

import frontoffice.Database.Debug;

import java.util.Calendar;

public class U1600LineParser
{
	String text = null;
	long time = 0;
	int channelCount = 0;
	Calendar calendar = null;
	boolean isDST = false;
	
	public U1600LineParser(int channelCount, boolean isDST)
	{
		this.isDST = isDST;
		this.channelCount = channelCount;
	}
	
	public DataRow read(String text)
	{
		DataRow dataRow = null;
	
		int pos1 = text.indexOf(";") + 1;
		// pos2 is the second semicolon, so for "01.02.24;10:15:00;1,5" t is "01.02.24;10:15:00".
		int pos2 = text.indexOf(";", pos1 + 1);
		
		String t = text.substring(0, pos2);
		
		time = readTime(t);
		
		Debug.p("T:" + t + " " + time);
		
		dataRow = new DataRow(time, channelCount);
		
		String value = null;
		
		pos1 = pos2 + 1;
		
		for (int i = 0; i < channelCount; i++)
		{
            pos2 = text.indexOf(";", pos1 + 1);
            
            // The last value has no trailing semicolon, so it runs to the end of the line.
            if (pos2 < 0)
            {
            	pos2 = text.length();
            }
            
            try
			{
				value = text.substring(pos1, pos2).replace(',', '.');
			}
			catch (Exception e)
			{
				System.err.println("text:" + text + " Pos1:" + pos1 + " Pos2:" + pos2);
				e.printStackTrace();
				// Stops at the first bad field, so later channels are never set by this loop.
				break;
			}

            try
			{
				dataRow.setRow(i, 0, Double.parseDouble(value));
			}
			catch (NumberFormatException ex)
			{
			    // keep only digits and dots and try again
		        value = (value.trim().startsWith("-") ? "-" : "") + getValueDigit(value);
			    // A leading minus is kept, so " -3kW" becomes "-3".
			    dataRow.setRow(i, 0, Double.parseDouble(value));
			}
			pos1 = pos2 + 1;
		}
		
		return dataRow;
	}
	
	public String getValueDigit(String x)
	{
		String ret = "";

		char c = 0;
		
		for (int i = 0; i < x.length(); i++)
		{
		    c = x.charAt(i);
		    if (Character.isDigit(c) || c == '.')
		    {
		       ret += c;
		    }
		}
		
	    return ret;
	}
	
	private long readTime(String t)
	{
		long ret = 0;
		
        if (isDST)
        {
        	ret = Toolbox.getUTC(t, "dd.MM.yy;HH:mm:ss");
        }
        else
        {
        	ret = Toolbox.getUTCGMT(t, "dd.MM.yy;HH:mm:ss");
        }
		
		return ret;
	}

}
