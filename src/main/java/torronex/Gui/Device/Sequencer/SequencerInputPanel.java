/*
 * Editor for a Sequencer device that supplies the list of sub-panels the shared DeviceInputPanel
 * shows. The list is built lazily on first request, with every sub-panel bound to the same frame,
 * main panel and device, and the same list is then returned on every later call.
 */
package torronex.Gui.Device.Sequencer;

import torronex.Device.Sequencer.SequencerDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;

import java.util.ArrayList;

/**
 * Eingabe des Sequencers (Vario4 / Vario4.1): der Reiter "Geraet" und je ein Reiter fuer
 * Geraetedaten, Anlagen, Analog, Relais, GSM, TCP/E-Mail, Akku, Zaehler, Ereignisse, Vario,
 * Diagnose und Firmware-Update.
 */
public class SequencerInputPanel extends DeviceInputPanel {
	SequencerDevice device = null;

	public SequencerInputPanel(MainFrame frame, BasicMainPanel panel, SequencerDevice device) {
		super(frame, panel, device);
		this.device = device;
	}

	/**
	 * Synchronized so that parallel first calls create only one list of sub-panels. Later calls
	 * return the cached list, and the order of adding is the order in the list.
	 */
	public synchronized ArrayList<DeviceSubPanel> subPanels() {
		if (subPanels == null) {
			subPanels = new ArrayList<DeviceSubPanel>();
			subPanels.add(new SequencerDataPanel(frame, panel, device));
			subPanels.add(new SequencerDigitalPanel(frame, panel, device));
			subPanels.add(new SequencerAnalogPanel(frame, panel, device));
			subPanels.add(new SequencerRelaisPanel(frame, panel, device));
			subPanels.add(new SequencerGSMPanel(frame, panel, device));
			subPanels.add(new SequencerTCPPanel(frame, panel, device));
			subPanels.add(new SequencerAkkuPanel(frame, panel, device));
			subPanels.add(new SequencerMeterPanel(frame, panel, device));
			subPanels.add(new SequencerEventPanel(frame, panel, device));
			subPanels.add(new SequencerVarioPanel(frame, panel, device));
			subPanels.add(new SequencerDiagPanel(frame, panel, device));
			subPanels.add(new SequencerUpdatePanel(frame, panel, device));
		}
		return subPanels;
	}

	public void connectionWasClosed() {
	}
}
