/*
 * Background thread that reads load stages 1 to 8 from an OptoLog device in order, each through
 * BasicReader, polling isReceived up to 20 times at 300 ms (about 6 seconds) until dataChanged
 * sets it. A stage that times out calls stopIt, which clears active so the remaining stages are
 * skipped, and panel.updateReady is called at the end of run. Progress is written to the panel's
 * log.
 */
package torronex.Gui.Device.OptoLog;

import torronex.Device.Common.BasicReader;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.Reader.OptoLogLoadParaReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

public class LSReadAll
        extends Thread
        implements
        DataChangeListener,
        ErrorListener,
        WriteListener
{

    boolean isReceived = false;

    OptoLogLoadParaPanel panel = null;

    OptoLogDevice device = null;
    boolean active = true;

    public LSReadAll(OptoLogLoadParaPanel panel, OptoLogDevice device) {
        this.panel = panel;
        this.device = device;
    }

    public void run() {
        int x = 0;
        int receivedCount = 0;
        for ( int i = 1; i < 9 && active; i++ ) {
            isReceived = false;
            write ("Laststufe " + i);
            OptoLogLoadParaReader reader = new OptoLogLoadParaReader(device, i);
            // The thread adds itself as a device change listener again for each stage; dataChanged
            // takes any notification type as the stage's answer.
            device.addChangeListener(this);
            BasicReader.startReader(this, this, reader);
            x = 0;
            while (!isReceived && x++ < 20) {
                try {
                    sleep(300);
                }
                catch (InterruptedException e) {
                }
            }
            if (isReceived) {
                receivedCount++;
                write (receivedCount + ". Read OK");
            }
            else {
                write("Fehler Laststufe: " + i);
                stopIt();
            }
        }
        panel.updateReady();
    }

    /**
     * Runs on the notifying thread, so isReceived is shared with the polling loop in run.
     */
    public void dataChanged(Object sender, int type)
    {
        isReceived = true;
        panel.setActive();
    }

    public void stopIt() {
        active = false;
        panel.updateReady();
    }

    public void write(String text) {
        if (panel != null) {
            panel.write(this, text);
        }
    }

    public void writeError(Object sender, int id, String message) {
        write(message);

    }

    public void write(Object sender, String text) {

        write(text);

    }

}
