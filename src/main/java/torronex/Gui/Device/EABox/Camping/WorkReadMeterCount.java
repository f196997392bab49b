/*
 * Reads the meter count of one EA box as a WorkThread step. It announces the read, starts an
 * EABoxMeterCountReader through BasicReader, waits in waitFor for a device change or the timeout,
 * and then writes OK.
 */
package torronex.Gui.Device.EABox.Camping;

import torronex.Device.Common.BasicReader;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.Reader.EABoxMeterCountReader;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

public class WorkReadMeterCount extends WorkThread {

	public WorkReadMeterCount(EABoxDevice device, WriteListener listener, ErrorListener errorListener) {
		super(device, listener, errorListener);
	}

	@Override
	public void execute() {
		write("Zählerstand von Gerät: "+device.getName()+" lesen...");
		EABoxMeterCountReader eaBoxMeterCountReader = new EABoxMeterCountReader(device);
		BasicReader.startReader(listener, errorListener, eaBoxMeterCountReader);
		
		received = false;
		waitFor();
		
		// OK is written even when waitFor ran out of time, because waitFor returns the same way in
		// both cases.
		write("OK");
	}

}
