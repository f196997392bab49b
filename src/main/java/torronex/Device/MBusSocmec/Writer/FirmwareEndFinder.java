/*
 * Firmware block answers end the same way as M-Bus write answers, on the first byte.
 */
package torronex.Device.MBusSocmec.Writer;

/**
 * End of the answer to a firmware block: one character, 40 (block taken) or FF.
 */
public class FirmwareEndFinder extends MBusWriteEndFinder {

	public FirmwareEndFinder(FirmwareWriter writer) {
		super(writer);
	}
}
