/*
 * Base of a commissioning step: keeps the check panel and the device it supplies. It forwards all
 * write and error output to that panel, so every step logs to one place. Subclasses supply the
 * data handling and the start, open and close reactions.
 */
package torronex.Gui.Device.SV9.Check;

import torronex.Device.SV9.SV9Device;
import torronex.Gui.Device.SV9.SV9CheckPanel;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import javax.swing.JPanel;

/**
 * Ein Schritt der SV9-Inbetriebnahme. Meldungen gehen an das Protokoll des SV9CheckPanel.
 */
public abstract class SV9BasicPhase extends JPanel implements DataChangeListener, WriteListener, ErrorListener {
	protected SV9CheckPanel mainPanel = null;
	protected SV9Device device = null;

	public SV9BasicPhase(SV9CheckPanel mainPanel) {
		this.mainPanel = mainPanel;
		this.device = mainPanel.getSV9Device();
	}

	public abstract void dataChanged(Object source, int type);

	public abstract void initStart();

	public abstract void deviceIsOpen();

	public abstract void connectionWasClosed();

	public void write(Object source, String text) {
		mainPanel.write(source, text);
	}

	public void writeError(Object source, int type, String text) {
		mainPanel.writeError(source, type, text);
	}
}
