/*
 * Fetches logged measurements with an HTTP-style request. getSequence builds a GET for logdata.csv
 * over a date range derived from from, and startReading logs that request and sends it.
 * deviceReceive parses the reply with VidaParser and passes the resulting list to device.initData.
 * Timeouts and retries come from the base reader, and write and writeDebug copy progress text to
 * Debug.
 */
package torronex.Device.Vida84.Reader;

import torronex.Debug;
import torronex.Device.Vida84.Vida84Device;
import torronex.Device.Vida84.VidaParser;
import torronex.Gui.Service.ServicePara;
import torronex.Tools.TimeOutListener;
import torronex.Tools.Toolbox;

import java.io.File;
import java.util.Calendar;

public class Vida84DataReader extends Vida84BasicReader implements
		TimeOutListener
{

	/**
	 * Epoch milliseconds; the requested range starts on the calendar day that falls one day before
	 * this instant.
	 */
	long from = 0;

	File testFile = new File("Vida84DataReader.txt");

	public Vida84DataReader(Vida84Device device, long from)
	{
		super(device, "Vida84DataReader_" + device.getName());
		this.from = from;
	}

	public void startReading()
	{
		try
		{
			byte[] seq = getSequence();
			String s = new String(seq, Toolbox.getDefaultCharset());
			writeDebug(s);
			write("Request: " + s + "Wait...(max "
					+ getEndFinder().getMaxTimeOut() / 1000 + "sec)\r\n");
			// getSequence runs again here, so the frame that is sent is rebuilt rather than
			// reused; it is built from the same from value as the logged one.
			device.send(getSequence(), getEndFinder());
		}
		catch (Exception e)
		{
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		}
		finally
		{
			if (!received)
				device.dataChanged(this, 9999);
		}
	}

	@Override
	public void write(String s)
	{
		super.write(s);
		Debug.p("TEXT:" + s);
	}

	/**
	 * @see torronex.Device.Vida84.Reader.Vida84BasicReader#getSequence()
	 */
	public byte[] getSequence()
	{
		String request = "";
		int day = 0;
		int month = 1;
		int year = 2005;
		try
		{
			// request log data starting one day before "from"
			Calendar cal = Calendar.getInstance();
			// 24*60*60*1000 = 86,400,000 ms, one day, which fits in an int. If from falls on the
			// first of a month, the start day becomes the last day of the previous month.
			cal.setTimeInMillis(from - 24 * 60 * 60 * 1000);
			day = cal.get(Calendar.DAY_OF_MONTH);
			month = cal.get(Calendar.MONTH) + 1;
			year = cal.get(Calendar.YEAR);
			// The end bound is always 1 January two years after the start year: start year Y gives
			// YEARb = Y + 2. If anything throws, request stays empty and an empty array is
			// returned.
			request = "GET /logdata.csv?DAYv=" + day + "&MONv=" + month
					+ "&YEARv=" + year + "&DAYb=1&MONb=1&YEARb=" + (year + 2)
					+ " HTTP/1.1\r\n" + "\r\n";
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return request.getBytes();
	}

	public void deviceReceive(byte[] frame)
	{
		writeDebug(frame);

		// Clearing the timeout listener keeps a late timeout from starting a retry once a reply
		// has arrived.
		device.getPort().setTimeOutListener(null);
		// When logging is enabled, replies longer than 100 bytes are saved to a file named with
		// the telephone number and the current millis.
		if (frame != null && frame.length > 100 && ServicePara.getDefault().logData())
		{
			writeFile("Vida84DataReader_" + device.getTelephone() + "_"+System.currentTimeMillis() + ".log",
					frame);
		}
		if (frame != null && frame.length > 4)
		{
			try
			{
				VidaParser parser = new VidaParser(frame);
				parser.parse();
				device.initData(parser.list());
				write("OK");
				writeDebug("OK");
				received = true;
			}
			catch (Exception ex)
			{
				writeError(this, 0, "init failed");
				ex.printStackTrace();
				stopIt();
			}
		}
		else
		{
			// Reached for a null frame or one of 4 bytes or fewer; no checksum is computed here,
			// and the message only reports the short reply.
			writeError(this, 0, "CheckSum failed");
			stopIt();
		}
	}

	public void writeDebug(byte[] frame)
	{
		if (frame != null)
		{
			String s = new String(frame, 0, frame.length, Toolbox
					.getDefaultCharset());
			Debug.p(s);
		}
	}

	public void writeDebug(String s)
	{
		if (s != null)
		{
			Debug.p(s);
		}
	}

}
