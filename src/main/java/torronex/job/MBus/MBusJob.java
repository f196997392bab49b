/*
 * Plugs the generic M-Bus reader and DBMBusDevice into MBusBasicJob. The logged records are both
 * the channels checked and the values stored, and MBusDevice.CHANGE_DATA marks a received
 * telegram.
 */
package torronex.job.MBus;

import torronex.Device.Common.BasicReader;
import torronex.Device.MBus.MBusChannel;
import torronex.Device.MBus.MBusDevice;
import torronex.Device.MBus.Reader.MBusReader;

import java.util.ArrayList;

/**
 * Reads a generic M-Bus meter and stores the current values of its logged records as one data
 * set at the time of reading.
 */
public class MBusJob extends MBusBasicJob {

	DBMBusDevice device = null;

	public MBusJob(DBMBusDevice device) {
		super(device, device.getMBusDevice(), MBusDevice.CHANGE_DATA);
		this.device = device;
	}

	/**
	 * from and till are kept in the inherited fields; neither execute nor save in MBusBasicJob
	 * reads them.
	 */
	public MBusJob(DBMBusDevice device, long from, long till) {
		this(device);
		this.from = from;
		this.till = till;
	}

	@Override
	public String getJobTypeName() {
		return "MBusJob";
	}

	protected BasicReader createReader() {
		return new MBusReader(device.getMBusDevice());
	}

	protected void checkChannel() throws Exception {
		device.checkChannel();
	}

	protected ArrayList<MBusChannel> storedChannels() {
		return device.getMBusDevice().mBusLoggedChannel();
	}
}
