/*
 * Background thread that reads load stages 1 to 8 from an OptoLog device one at a time and, only
 * if all eight arrive, writes each stage back. Each reader or writer is started through
 * BasicReader and the thread then polls isReceived, which dataChanged sets on the device's change
 * notification; a stage that does not answer in time calls stopIt, which ends the loops. Progress
 * goes to the panel's log, and panel.updateReady is called when run ends.
 */
package torronex.Gui.Device.OptoLog;

import torronex.Device.Common.BasicReader;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.Reader.OptoLogLoadParaReader;
import torronex.Device.OptoLog.Writer.OptoLogLogParaWriter;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

public class LPUpdater
		extends Thread
		implements
			DataChangeListener,
			ErrorListener,
			WriteListener
{

	boolean isReceived = false;

	OptoLogSysParaPanel panel = null;

	OptoLogDevice device = null;
	boolean active = true;

	public LPUpdater(OptoLogSysParaPanel panel, OptoLogDevice device) {
		this.panel = panel;
		this.device = device;
	}

	@Override
	public void run() {
		int x = 0;
		int receivedCount = 0;
		// Each stage waits at most 20 polls of 300 ms, about 6 seconds; a timeout clears active,
		// so later stages are skipped and receivedCount stays below 8.
		for ( int i = 1; i < 9 && active; i++ ) {
			isReceived = false;
			write("Update Laststufe " + i);
			OptoLogLoadParaReader reader = new OptoLogLoadParaReader(device, i);
			device.addChangeListener(this);
			BasicReader.startReader(this, this, reader);
			x = 0;
			// An interrupt only ends the current sleep early; polling continues until the count
			// runs out.
			while (!isReceived && x++ < 20) {
				try {
					sleep(300);
				}
				catch (InterruptedException e) {
				}
			}
			if (isReceived) {
				receivedCount++;
				write(receivedCount + ". Read OK");
			}
			else {
				write("Fehler Laststufe: " + i);
				stopIt();
			}
		}
		// Writing happens only when all eight reads succeeded.
		if (receivedCount == 8) {
			for ( int i = 1; i < 9 && active; i++ ) {
				writeLP(i);
			}
		}
		panel.updateReady();
	}

	/**
	 * Relies on the change listener added during the read phase to set isReceived; waits at most
	 * 15 polls of 500 ms, 7.5 seconds.
	 */
	public void writeLP(int nr) {
		isReceived = false;

		OptoLogLogParaWriter writer = new OptoLogLogParaWriter(device, nr);
		BasicReader.startReader(this, this, writer);

		int x = 0;
		while (!isReceived && x++ < 15) {
			try {
				sleep(500);
			}
			catch (InterruptedException e) {
			}
		}

		if (isReceived) {
			write("Write OK");
		}
		else {
			stopIt();
			write("Write Error");
		}
	}

	@Override
	public void dataChanged(Object sender, int type) {
		isReceived = true;
		panel.setActive();
	}

	/**
	 * When called from run after a failed stage, panel.updateReady runs here and again at the end
	 * of run.
	 */
	public void stopIt() {
		active = false;
		panel.updateReady();
	}

	public void write(String text) {
		if (panel != null) {
			panel.write(this, text);
		}
	}

	@Override
	public void writeError(Object sender, int id, String message) {
		write(message);

	}

	@Override
	public void write(Object sender, String text) {

		write(text);

	}

}
