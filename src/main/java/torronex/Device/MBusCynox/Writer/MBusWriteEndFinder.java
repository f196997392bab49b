/*
 * Ends the answer to a Cynox write at its first byte. The time-outs are read from the writer's
 * device on every call.
 */
package torronex.Device.MBusCynox.Writer;

import torronex.EndFinder;

/**
 * End of the answer to an M-Bus write: the single character (E5 on success). The timeouts are
 * the device's.
 */
public class MBusWriteEndFinder extends EndFinder {

	MBusBasicWriter writer = null;

	public MBusWriteEndFinder(MBusBasicWriter writer) {
		super(writer);
		this.writer = writer;
	}

	@Override
	public long getStartTimeOut() {
		return writer.getDevice().getStartTimeOut();
	}

	@Override
	public long getDataTimeOut() {
		return writer.getDevice().getDataTimeOut();
	}

	@Override
	public long getMaxTimeOut() {
		return writer.getDevice().getMaxTimeOut();
	}

	@Override
	public boolean isEnd(byte[] data) {
		// Whether that byte is E5 is not checked here.
		return data != null && data.length >= 1;
	}
}
