/*
 * Switches the relays of one EA box and then reads them back, as two WorkThread steps in sequence.
 * Each step starts its writer or reader through BasicReader and blocks in waitFor before the next
 * step begins.
 */
package torronex.Gui.Device.EABox.Camping;

import torronex.Device.Common.BasicReader;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.Reader.EABoxRelaisReader;
import torronex.Device.EABox.Writer.EABoxRelaisWriter;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

public class WorkSetRelais extends WorkThread {

	public WorkSetRelais(EABoxDevice device, WriteListener listener, ErrorListener errorListener) {
		super(device, listener, errorListener);
	}

	@Override
	public void execute() {
		write("Schalten vom Gerät: "+device.getName());
		EABoxRelaisWriter eaBoxRelaisWriter = new EABoxRelaisWriter(device);
		BasicReader.startReader(listener, errorListener, eaBoxRelaisWriter);
		
		received = false;
		waitFor();

		// The read-back starts whether or not the write was confirmed, since waitFor also returns
		// on timeout.
		write("Zustand von Gerät: "+device.getName()+" lesen...");
		EABoxRelaisReader eaBoxRelaisReader = new EABoxRelaisReader(device);
		BasicReader.startReader(listener, errorListener, eaBoxRelaisReader);
		
		received = false;
		waitFor();
		
		write("OK");
	}

}
