/*
 * Decodes one day block into a start time and 15-minute period timestamps, and keeps each period's
 * raw record. rows() turns the records with status 2 whose time has already passed into DataRow
 * objects, one channel value each, and builds that list only on the first call.
 */
package torronex.Device.MSL;

import torronex.DataRow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One block of 15-minute periods of an MSL, E-Box, MSL2 or EDL: byte 0 is the period count,
 * bytes 1..6 day, month, century, year, hour and minute (GMT, as the device clock), then one
 * record per period of 2 bytes per channel (high byte first) and a status byte; status 2 marks a
 * stored period.
 */
public class MSLPeriodBlock
{
	public static final int STATUS_OK = 2;

	long time = 0L;
	protected int channelCount = 0;
	protected ArrayList<Long> recordTimes = new ArrayList<Long>();
	protected ArrayList<byte[]> records = new ArrayList<byte[]>();
	ArrayList<DataRow> rows = null;

	public MSLPeriodBlock(byte[] data, int channelCount)
	{
		this.channelCount = channelCount;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.GERMANY);
		// Clearing the calendar zeroes the milliseconds, so all block times fall on whole minutes.
		c.clear();
		c.set((data[3] & 0xFF) * 100 + (data[4] & 0xFF), (data[2] & 0xFF) - 1, data[1] & 0xFF,
				data[5] & 0xFF, data[6] & 0xFF, 0);
		time = c.getTimeInMillis();
		int rec = channelCount * 2 + 1;
		// Records start after the 7 header bytes; a trailing partial record is ignored. With 8
		// channels, each record is 17 bytes.
		for(int i = 7; i + rec <= data.length; i += rec)
		{
			byte[] b = new byte[rec];
			System.arraycopy(data, i, b, 0, rec);
			recordTimes.add(c.getTimeInMillis());
			records.add(b);
			// Each later record is 15 minutes on: a block starting at 10:00 with 3 records gives
			// 10:00, 10:15 and 10:30.
			c.add(Calendar.MINUTE, 15);
		}
	}

	public long getTime()
	{
		return time;
	}

	/** The stored periods that are not in the future, one row of raw channel values each. */
	public ArrayList<DataRow> rows()
	{
		if(rows == null)
		{
			rows = new ArrayList<DataRow>();
			// Now is taken on the first call only, because the list is cached, so later calls
			// return the same rows.
			long now = System.currentTimeMillis();
			for(int i = 0; i < records.size(); i++)
			{
				byte[] b = records.get(i);
				long t = recordTimes.get(i);
				if((b[b.length - 1] & 0xFF) == STATUS_OK && t < now)
				{
					DataRow row = new DataRow(t, channelCount);
					for(int k = 0; k < channelCount; k++)
					{
						// High byte first: 01 2C gives 300 as the raw channel value.
						row.setRow(k, 0, ((b[2 * k] & 0xFF) << 8) | (b[2 * k + 1] & 0xFF));
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}
}
