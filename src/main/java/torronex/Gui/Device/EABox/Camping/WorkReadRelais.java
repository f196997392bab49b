/*
 * Reads the relay state of one EA box as a WorkThread step. It starts an EABoxRelaisReader through
 * BasicReader and waits in waitFor for a device change or the timeout, and it writes no closing OK
 * line.
 */
package torronex.Gui.Device.EABox.Camping;

import torronex.Device.Common.BasicReader;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.Reader.EABoxRelaisReader;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

public class WorkReadRelais extends WorkThread {

	public WorkReadRelais(EABoxDevice device, WriteListener listener, ErrorListener errorListener) {
		super(device, listener, errorListener);
	}

	@Override
	public void execute() {
		write("Zustand von Gerät: "+device.getName()+" lesen...");
		EABoxRelaisReader eaBoxRelaisReader = new EABoxRelaisReader(device);
		BasicReader.startReader(listener, errorListener, eaBoxRelaisReader);
		
		received = false;
		waitFor();
	}

}
