/*
 * Builds the SV9's sub panels once and forwards device open and close events to the commissioning
 * check panel. subPanels creates the list on its first call and returns the same list afterwards.
 * Because it is synchronized, concurrent first calls cannot build two lists. stopIt stops every
 * reader and writer running for this device.
 */
package torronex.Gui.Device.SV9;

import torronex.Device.Common.BasicReader;
import torronex.Device.SV9.Reader.SV9EventReader;
import torronex.Device.SV9.SV9Device;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Sequencer.SequencerEventPanel;
import torronex.Gui.Device.SV9.Update.SV9UpdatePanel;
import torronex.Gui.MainFrame;

import java.util.ArrayList;

/**
 * Eingabe des SV9: der Reiter "Geraet" und je ein Reiter fuer Inbetriebnahme, Geraetedaten,
 * Relais, Parameter, Ereignisse, Diagnose und Firmware-Update.
 */
public class SV9InputPanel extends DeviceInputPanel {
	SV9Device device = null;
	/**
	 * Set only inside subPanels, so it stays null until the list is built; the two event methods
	 * check for that.
	 */
	SV9CheckPanel sv9CheckPanel = null;

	public SV9InputPanel(MainFrame frame, BasicMainPanel panel, SV9Device device) {
		super(frame, panel, device);
		this.device = device;
	}

	public synchronized ArrayList<DeviceSubPanel> subPanels() {
		if (subPanels == null) {
			subPanels = new ArrayList<DeviceSubPanel>();
			sv9CheckPanel = new SV9CheckPanel(frame, panel, device);
			subPanels.add(sv9CheckPanel);
			subPanels.add(new SV9DataPanel(frame, panel, device));
			subPanels.add(new SV9RelaisPanel(frame, panel, device));
			subPanels.add(new SV9ParaPanel(frame, panel, device));
			// The event panel gets the device's event data as a supplier, plus a factory that
			// builds an SV9EventReader for a from/till range.
			subPanels.add(new SequencerEventPanel(frame, panel, device, device::eventData,
					(from, till) -> new SV9EventReader(device, from, till)));
			subPanels.add(new SV9DiagPanel(frame, panel, device));
			subPanels.add(new SV9UpdatePanel(frame, panel, device));
		}
		return subPanels;
	}

	public void deviceIsOpen() {
		if (sv9CheckPanel != null)
			sv9CheckPanel.deviceIsOpen();
	}

	public void connectionWasClosed() {
		if (sv9CheckPanel != null)
			sv9CheckPanel.connectionWasClosed();
	}

	/**
	 * Beim Wechsel des Reiters laufende Leser und Schreiber des SV9 anhalten
	 */
	public void stopIt() {
		BasicReader.stopReader(device);
	}
}
