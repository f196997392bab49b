/*
 * Decodes a timestamped event carried as three 16-bit words into flag arrays and single flags. The
 * constructor fills them all once through flag(): 20 inputs, 12 analogMin bits, netAkku, powerOn,
 * feuchte and 12 analogMax bits.
 */
package torronex.Device.MSL3;

import torronex.Debug;

public class EventData {
	boolean input[] = new boolean[20];
	boolean analogMin[] = new boolean[12];
	boolean analogMax[] = new boolean[12];
	boolean netAkku = false;
	boolean powerOn = false;
	boolean feuchte = false;
	int data[] = null;
	long time = 0;

	public EventData(long time, char d1, char d2, char d3) {
		data = new int[3];
		data[0] = d1;
		data[1] = d2;
		data[2] = d3;
		this.time = time;
		for (int i = 0; i < 20; i++) {
			input[i] = flag(i);
		}
		int k = 0;
		for (int i = 20; i < 32; i++) {
			analogMin[k] = flag(i);
			k++;
		}
		netAkku = flag(32);
		powerOn = flag(33);
		feuchte = flag(34);
		k = 0;
		for (int i = 36; i < 48; i++) {
			analogMax[k] = flag(i);
			k++;
		}
	}

	/**
	 * Flag numbers run from the last word backwards: pos = index / 16 picks data[2 - pos] and
	 * index % 16 the bit, so index 33 reads bit 1 of data[0]; indexes above 47 give a negative
	 * array index.
	 */
	private boolean flag(int index) {
		boolean back = false;
		int pos = index / 16;
		int myIndex = index % 16;

		if ((data[2 - pos] & (1 << myIndex)) > 0)
			back = true;

		return back;
	}

	public boolean[] getAnalogMin() {
		return analogMin;
	}

	public boolean[] getAnalogMax() {
		return analogMax;
	}
	
	public boolean[] getInput() {
		return input;
	}

	public long getTime() {
		return time;
	}

	public static void main(String[] args) {
		Debug.init();
		// With words 2, 0, 1, only flags 0 (bit 0 of data[2]) and 33 (bit 1 of data[0]) print
		// true.
		EventData e = new EventData(System.currentTimeMillis(), (char) 2, (char) 0, (char) 1);
		for (int i = 0; i < 48; i++)
			Debug.println("e" + i + ":" + e.flag(i));

	}

	public boolean isAkku() {
		return netAkku;
	}

	public void setAkku(boolean netAkku) {
		this.netAkku = netAkku;
	}

	public boolean isPowerOn() {
		return powerOn;
	}

	public void setPowerOn(boolean powerOn) {
		this.powerOn = powerOn;
	}
}
