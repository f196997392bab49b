/*
 * Plugs the Cynox reader and DBMBusCynoxDevice into MBusBasicJob. Every record of the telegram is
 * checked and stored, and MBusCynoxDevice.CHANGE_DATA marks a received telegram.
 */
package torronex.job.MBusCynox;

import torronex.Device.Common.BasicReader;
import torronex.Device.MBus.MBusChannel;
import torronex.Device.MBusCynox.MBusCynoxDevice;
import torronex.Device.MBusCynox.Reader.MBusReader;
import torronex.job.MBus.MBusBasicJob;

import java.util.ArrayList;

/**
 * Reads a Cynox M-Bus device and stores the current values of its records as one data set at
 * the time of reading.
 */
public class MBusCynoxJob extends MBusBasicJob {

	DBMBusCynoxDevice device = null;

	public MBusCynoxJob(DBMBusCynoxDevice device) {
		super(device, device.getMBusCynoxDevice(), MBusCynoxDevice.CHANGE_DATA);
		this.device = device;
	}

	/**
	 * from and till are kept in the inherited fields; the inherited execute and save do not read
	 * them.
	 */
	public MBusCynoxJob(DBMBusCynoxDevice device, long from, long till) {
		this(device);
		this.from = from;
		this.till = till;
	}

	@Override
	public String getJobTypeName() {
		return "MBusCynoxJob";
	}

	protected BasicReader createReader() {
		return new MBusReader(device.getMBusCynoxDevice());
	}

	protected void checkChannel() throws Exception {
		device.checkChannel();
	}

	protected ArrayList<MBusChannel> storedChannels() {
		return device.getMBusCynoxDevice().mBusChannel();
	}
}
