/*
 * Runs as its own thread and reads every active NTC module in BasicDevice.list once per interval
 * (60 s by default). It sends an SMS through the default ModemJob when a present channel crosses
 * its min/max range in either direction. The reader thread reports back through dataChanged, which
 * sets the volatile lastType that check polls. Alarm state per module lives only in the alarms
 * map, so after a new start every channel begins as in range.
 */
package torronex.job.NTC;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Device.NTCModul.NTCDeviceReader;
import torronex.Device.NTCModul.NTCModulDevice;
import torronex.Port;
import torronex.PortOwner;
import torronex.SMS.SMSMessage;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;
import torronex.job.ModemJob;

import frontoffice.Database.DBFactory;

import java.util.HashMap;

/**
 * Monitoring of the active NTC modules (service): reads every module once a minute and sends an
 * SMS (ModemJob) when a present channel leaves its min/max range, and again when it is back in
 * range. A module that does not answer is marked as not valid.
 */
public class NTCJob extends Thread implements DataChangeListener, WriteListener, ErrorListener, PortOwner
{
	public static final long INTERVALL = 60000L;
	/**
	 * check polls every 200 ms, so MAX_WAIT * 5 = 150 polls give 30 s.
	 */
	public static final int MAX_WAIT = 30;

	DBFactory factory = null;
	boolean active = true;
	long intervall = INTERVALL;
	volatile int lastType = 0;
	/** per device ID and channel: true while the channel is out of range */
	HashMap<Long, boolean[]> alarms = new HashMap<Long, boolean[]>();

	public NTCJob(DBFactory factory)
	{
		super("NTCJob");
		this.factory = factory;
	}

	public void setIntervall(long intervall)
	{
		this.intervall = intervall;
	}

	public void run()
	{
		while (active)
		{
			// The interval is measured from the start of the sweep, so slow reads shorten the
			// pause. A sweep longer than the interval is followed at once by the next.
			long start = System.currentTimeMillis();
			for (BasicDevice d : BasicDevice.list())
			{
				if (active && d instanceof NTCModulDevice && d.isActive())
				{
					check((NTCModulDevice) d);
				}
			}
			while (active && System.currentTimeMillis() - start < intervall)
			{
				try
				{
					// Sleeping in 200 ms steps lets stopIt end the thread within about 200 ms
					// during the pause.
					sleep(200);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	/**
	 * Reads one module and sends the SMS for every channel whose alarm state changed.
	 */
	public void check(NTCModulDevice device)
	{
		boolean ok = false;
		// The listener is registered before the reader starts, and finally removes it and closes
		// the port whatever happened.
		device.addChangeListener(this);
		try
		{
			if (device.open(this) == Port.PORT_OK)
			{
				// Cleared before the reader starts, so a notice left from the previous module
				// cannot end this wait.
				lastType = 0;
				BasicReader.startReader(this, this, new NTCDeviceReader(device));
				int i = 0;
				while (lastType == 0 && i++ < MAX_WAIT * 5)
				{
					sleep(200);
				}
				// Any other change type ends the wait early but counts as a failed reading, as
				// does running out the 30 s.
				ok = lastType == NTCModulDevice.CHANGE_TEMPERATURE;
			}
			else
			{
				write(this, "NTCJob: open failed " + device.getName() + "\r\n");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			device.removeChangeListener(this);
			device.close(this);
		}
		device.setDataValid(ok);
		if (!ok)
		{
			// A failed read leaves the alarm state untouched, so no SMS goes out and the next good
			// read compares against the earlier state.
			return;
		}
		boolean[] alarm = alarms.get(device.getDeviceID());
		if (alarm == null)
		{
			// Eight entries, one per channel, all false (in range) at first.
			alarm = new boolean[8];
			alarms.put(device.getDeviceID(), alarm);
		}
		double[] value = device.getRealTemperatur();
		double[] min = device.getRealMinTemperatur();
		double[] max = device.getRealMaxTemperatur();
		for (int i = 0; i < 8; i++)
		{
			if (!device.getPresent()[i])
			{
				continue;
			}
			// The bounds count as in range: with min 2.0 and max 8.0, a value of 8.0 passes and
			// 8.1 raises an alarm.
			boolean out = value[i] < min[i] || value[i] > max[i];
			if (out != alarm[i])
			{
				alarm[i] = out;
				// The text starts with the module's SMS text when set, otherwise its name;
				// channels are numbered from 1 in the message.
				String text = (device.getSmsText() == null ? device.getName() : device.getSmsText())
						+ " Kanal " + (i + 1) + ": " + value[i]
						+ (out ? " ausserhalb " : " wieder innerhalb ") + min[i] + ".." + max[i];
				sendSMS(device, text);
			}
		}
	}

	void sendSMS(NTCModulDevice device, String text)
	{
		write(this, "NTCJob SMS " + device.getSmsTelephone() + ": " + text + "\r\n");
		// The message is always written to the log, but it is only queued when a telephone number
		// is set and a default ModemJob exists. The alarm state changes either way, so an SMS that
		// was not queued is not sent later.
		if (device.getSmsTelephone() != null && device.getSmsTelephone().length() > 0
				&& ModemJob.getDefault() != null)
		{
			ModemJob.getDefault().add(new SMSMessage(device.getSmsTelephone(), text));
		}
	}

	public boolean isAlarm(NTCModulDevice device, int channel)
	{
		boolean[] alarm = alarms.get(device.getDeviceID());
		// False for a module that has never been read successfully.
		return alarm != null && alarm[channel];
	}

	public void stopIt()
	{
		active = false;
	}

	public void dataChanged(Object source, int type)
	{
		lastType = type;
	}

	public void write(Object source, String text)
	{
		Debug.println(text);
	}

	public void writeError(Object source, int type, String text)
	{
		Debug.println(text);
	}

	public String getOwnerName()
	{
		return "NTCJob";
	}
}
