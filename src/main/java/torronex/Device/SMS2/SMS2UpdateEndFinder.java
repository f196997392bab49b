/*
 * Waits for one framed, CRC-checked reply per firmware block, using the writer's MAXWAIT as the
 * upper time limit.
 */
package torronex.Device.SMS2;

import torronex.EndFinder;

/**
 * End of the device's acknowledgement of one firmware block: a whole frame with a valid CRC
 * (SMS2UpdateWriter.deviceReceive then checks that it is the acknowledgement).
 */
public class SMS2UpdateEndFinder extends EndFinder {

	public SMS2UpdateEndFinder(SMS2UpdateWriter writer) {
		super(writer);
		setStartTimeOut(5000);
		setDataTimeOut(1000);
		setMaxTimeOut(writer.MAXWAIT);
	}

	/**
	 * Bytes that do not form a frame never end the wait early.
	 */
	public boolean isEnd(byte[] data) {
		return data != null && SMS2EndFinder.isFrame(data);
	}
}
