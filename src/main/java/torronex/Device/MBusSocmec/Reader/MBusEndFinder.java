/*
 * Decides when an M-Bus answer read through an MBusBasicReader is complete, and takes its three
 * timeouts from that reader's device. The frame test itself is delegated to the M-Bus reader
 * package.
 */
package torronex.Device.MBusSocmec.Reader;

import torronex.EndFinder;

/**
 * End of an M-Bus answer: the single character E5, or a complete long frame 68 L L 68 ... 16.
 * The timeouts are the device's.
 */
public class MBusEndFinder extends EndFinder {

	/**
	 * Kept as MBusBasicReader so that getDevice() reaches the device's timeout getters.
	 */
	MBusBasicReader reader = null;

	public MBusEndFinder(MBusBasicReader reader) {
		super(reader);
		this.reader = reader;
	}

	@Override
	public long getStartTimeOut() {
		return reader.getDevice().getStartTimeOut();
	}

	@Override
	public long getDataTimeOut() {
		return reader.getDevice().getDataTimeOut();
	}

	@Override
	public long getMaxTimeOut() {
		return reader.getDevice().getMaxTimeOut();
	}

	@Override
	public boolean isEnd(byte[] data) {
		// The package is written out in full because the class called here has the same simple
		// name as this one.
		return torronex.Device.MBus.Reader.MBusEndFinder.isMBusEnd(data);
	}
}
