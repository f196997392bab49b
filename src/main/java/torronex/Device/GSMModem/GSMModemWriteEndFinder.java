/*
 * Ends the wait for the modem box's reply once at least two bytes have arrived and the last one is
 * a line feed, with DeviceWriter.MAX_WAIT as both the start and total limit and half a second
 * between bytes.
 */
package torronex.Device.GSMModem;

import torronex.EndFinder;

/**
 * Ends the wait for the GSM modem box's answer: a text of at least two bytes ending in a line
 * feed (e.g. "OK\r\n"), possibly after 7E 7E 7E. Waits up to DeviceWriter.MAX_WAIT.
 */
public class GSMModemWriteEndFinder extends EndFinder
{
	public GSMModemWriteEndFinder(DeviceWriter writer)
	{
		super(writer);
		setStartTimeOut(DeviceWriter.MAX_WAIT);
		setDataTimeOut(500L);
		setMaxTimeOut(DeviceWriter.MAX_WAIT);
	}

	@Override
	public boolean isEnd(byte[] data)
	{
		// A single line-feed byte is not enough; a reply of O, K, CR, LF ends at its fourth byte.
		return data != null && data.length >= 2 && data[data.length - 1] == '\n';
	}
}
