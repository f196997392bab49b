package torronex.Device.MBusSocmec.Writer;

import torronex.EndFinder;

/**
 * End of the answer to a firmware block: one character, 40 (block taken) or FF.
 */
public class FirmwareEndFinder extends EndFinder {

	FirmwareWriter writer = null;

	public FirmwareEndFinder(FirmwareWriter writer) {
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
		return data != null && data.length >= 1;
	}
}
