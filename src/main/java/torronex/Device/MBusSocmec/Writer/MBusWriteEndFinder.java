/*
 * Ends the answer to a write as soon as one byte has arrived, and reads all timeouts from the
 * writing device. Any writer that extends BasicWriter can use it.
 */
package torronex.Device.MBusSocmec.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.EndFinder;

/**
 * End of the answer to an M-Bus write: the single character (E5 on success). The timeouts are
 * the device's. A firmware block is answered the same way (FirmwareEndFinder).
 */
public class MBusWriteEndFinder extends EndFinder {

	BasicWriter writer = null;

	public MBusWriteEndFinder(BasicWriter writer) {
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
		// The first byte ends the answer whatever its value, so the caller must check it is E5. A
		// null or empty buffer keeps the read going.
		return data != null && data.length >= 1;
	}
}
