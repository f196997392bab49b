/*
 * Worker that clears one meter's count on an EABoxDevice, then reads the counts back, reporting
 * progress text before each step and OK at the end.
 */
package torronex.Gui.Device.EABox.Camping;

import torronex.Device.Common.BasicReader;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.Reader.EABoxMeterCountReader;
import torronex.Device.EABox.Writer.EABoxDelMeterCountWriter;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

public class WorkDelMeterCount extends WorkThread {

    int index = 0;

    public WorkDelMeterCount(EABoxDevice device, WriteListener listener, ErrorListener errorListener, int index) {
    	super(device, listener, errorListener);
        this.index = index;
    }

    @Override
    public void execute() {
        write("Zählerstand von Gerät: " + device.getName() + " löschen...");
        // One bit per meter: index 2 gives filter 4, which selects only the third meter.
        int filter = 1 << index;
        EABoxDelMeterCountWriter eaBoxWriter = new EABoxDelMeterCountWriter(device, filter);
        BasicReader.startReader(listener, errorListener, eaBoxWriter);
        received = false;
        // The delete is awaited before the read-back request is started.
        waitFor();
        write("Zählerstand von Gerät: " + device.getName() + " lesen...");
        EABoxMeterCountReader reader = new EABoxMeterCountReader(device);
        BasicReader.startReader(listener, errorListener, reader);
        received = false;
        waitFor();
        write("OK");
    }

}
