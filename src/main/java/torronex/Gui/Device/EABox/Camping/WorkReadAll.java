/*
 * Worker that reads an EABoxDevice's meter counts and then its relais states, reporting progress
 * text before each step and OK at the end.
 */
package torronex.Gui.Device.EABox.Camping;

import torronex.Device.Common.BasicReader;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.Reader.EABoxMeterCountReader;
import torronex.Device.EABox.Reader.EABoxRelaisReader;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

public class WorkReadAll extends WorkThread {

    public WorkReadAll(EABoxDevice device, WriteListener listener, ErrorListener errorListener) {
    	super(device, listener, errorListener);
    }

    @Override
    public void execute() {
        write("Zählerstand von Gerät: " + device.getName() + " lesen...");
        // received is cleared before each reader starts, and waitFor runs before the next request
        // is issued, so the two requests are made one after the other.
        received = false;
        EABoxMeterCountReader reader = new EABoxMeterCountReader(device);
        BasicReader.startReader(listener, errorListener, reader);
        waitFor();
        received = false;
        write("Status von Gerät: " + device.getName() + " lesen...");
        EABoxRelaisReader r = new EABoxRelaisReader(device);
        BasicReader.startReader(listener, errorListener, r);
        waitFor();
        write("OK");
    }

}
