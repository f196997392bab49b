/*
 * Decides when a reset-box reply is whole from the Modbus frame length that the inherited
 * frameLength reports for the writer's device.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.MSL3.Reader.MSL3EndFinder;

/**
 * Antwort der Reset-Box: die Modbus-Antwort, der ein Text folgen kann. Mit Text endet sie am
 * Zeilenende, sonst nach der Datenpause.
 */
public class SequencerResetBoxEndFinder extends MSL3EndFinder {
	boolean tcp = false;

	public SequencerResetBoxEndFinder(SequencerResetBoxWriter writer) {
		super(writer, writer.device.isModbusTCP(), 10000L, 1500L, 30000L);
		tcp = writer.device.isModbusTCP();
	}

	@Override
	public boolean isEnd(byte[] data) {
		if (data == null)
			return false;
		int length = frameLength(data, tcp);
		// A serial frame length of 5 ends the reply at five bytes; every other reply needs bytes
		// past the frame, the last one '\n'.
		if (length == 5 && !tcp)
			return data.length >= 5;
		return length > 0 && data.length > length && data[data.length - 1] == '\n';
	}
}
