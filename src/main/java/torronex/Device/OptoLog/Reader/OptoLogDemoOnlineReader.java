/*
 * Fakes one online reading without any device. The demand is random around the configured maximum,
 * the work so far ramps with the seconds into the period, and the trend extrapolates that work.
 * The block is encoded the same way a real reply would be, and the result goes through
 * setOnlineValue, so listeners see CHANGE_ONLINE. Each run produces exactly one value.
 */
package torronex.Device.OptoLog.Reader;

import torronex.Device.OptoLog.OnlineValue;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.SysPara;

import java.util.Calendar;

/**
 * Demo mode of the online view: makes up the online value of the current period from the clock
 * (no device is asked) and hands it to the device like OptoLogOnlineReader does.
 */
public class OptoLogDemoOnlineReader extends Thread {

	OptoLogDevice device = null;

	public OptoLogDemoOnlineReader(OptoLogDevice device) {
		super("OptoLogDemoOnlineReader_" + device.getName());
		this.device = device;
	}

	@Override
	public void run() {
		Calendar c = Calendar.getInstance();
		int periodSec = device.getInterval() * 60;
		// Seconds into the period, with hours ignored: at minute 37 second 10 with 900-second
		// periods, 2230 % 900 gives 430.
		int sec = (c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND)) % periodSec;
		int max = device.getSysPara().getMaxValue1();
		// the demand runs at 80 to 120 % of the maximum
		int current = (int)(max * (0.8 + 0.4 * Math.random()));
		// Work ramps up to 90 % of the maximum over the period; the long math avoids overflow. For
		// max 1000 at second 450 of 900 it gives 450.
		int work = (int)((long)max * sec / periodSec * 9 / 10);
		// Extrapolates the work to the full period: 450 * 900 / 450 gives 900. At second 0 the
		// trend is 0, which avoids a division by zero.
		int trend = sec > 0 ? (int)((long)work * periodSec / sec) : 0;
		byte[] d = new byte[OnlineValue.LENGTH];
		SysPara.setShort(d, 0, sec);
		SysPara.setInt(d, 2, work);
		SysPara.setInt(d, 6, current);
		SysPara.setInt(d, 10, max);
		SysPara.setInt(d, 14, trend);
		// The correction is the headroom left: max 1000 with trend 900 gives 100.
		SysPara.setInt(d, 18, max - trend);
		d[22] = 1;
		// Logs a fake reply line to the write listener, if one is set, as a real exchange would.
		if (device.getWriteListener() != null) {
			device.getWriteListener().write(this, "DEMO OK\r\n");
		}
		device.setOnlineValue(new OnlineValue(device, d));
	}
}
