/*
 * Time-and-code record of one stored event, with bit tests on the code.
 */
package torronex.Device.Sequencer;

/**
 * Ein Ereignis aus dem Ereignisspeicher (Sequencer und SV9): Zeit und Ereignis-Code,
 * Bit n des Codes steht fuer Flag n.
 */
public class EventData {
	long time = 0;
	int code = 0;

	public EventData(long time, char code) {
		this.time = time;
		this.code = code;
	}

	public long getTime() {
		return time;
	}

	public int getCode() {
		return code;
	}

	public boolean isSet(int index) {
		// Example: code 5 has bits 0 and 2 set, so isSet(0) and isSet(2) are true and isSet(1) is
		// false.
		return (code & (1 << index)) != 0;
	}
}
