/*
 * Holds one timestamped row of channel values read from an OPC device.
 */
package torronex.Device.OPC;

import java.util.ArrayList;

/**
 * One row of the value history of an OPC device: a time and one value per channel, in channel
 * order (null where the gateway sent no number).
 */
public class OPCValue {

	long time = 0;
	ArrayList<Double> values = null;

	public OPCValue(long time, ArrayList<Double> values) {
		this.time = time;
		// The reader reuses its list for every row, so the row keeps its own copy.
		this.values = new ArrayList<Double>(values);
	}

	public long getTime() {
		return time;
	}

	/**
	 * Returns the row's own list, so changes by the caller alter the stored row.
	 */
	public ArrayList<Double> values() {
		return values;
	}
}
