/*
 * Builds the sub-panel list of an AD44 input panel once, on the first call of subPanels, and
 * reuses it after that. The panels come in a fixed order: load profile, memory configuration,
 * values, diagnosis, update. All of them share the frame, the main panel and the device given to
 * the full constructor.
 */
package torronex.Gui.Device.AD44;

import torronex.Device.AD44.AD44Device;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of an AD44: the "Gerät" tab plus load profile, memory configuration, values and
 * settings, diagnosis and firmware update.
 */
public class AD44InputPanel extends DeviceInputPanel {

	private static final long serialVersionUID = 1L;

	BorderLayout borderLayout1 = new BorderLayout();
	AD44Device device = null;

	public AD44InputPanel() {
		super();
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AD44InputPanel(MainFrame frame, BasicMainPanel panel, AD44Device device) {
		super(frame, panel, device);
		this.device = device;
	}

	public ArrayList<DeviceSubPanel> subPanels() {
		if (subPanels == null) {
			subPanels = new ArrayList<DeviceSubPanel>();
			AD44LPPanel lpPanel = new AD44LPPanel(frame, panel, device);
			AD44LPConfigPanel lpConfigPanel = new AD44LPConfigPanel(frame, panel, device);
			// The config panel gets a reference to this same load-profile instance before both are
			// added, so the two are created together rather than separately.
			lpConfigPanel.setAD44LPPanel(lpPanel);
			subPanels.add(lpPanel);
			subPanels.add(lpConfigPanel);
			subPanels.add(new AD44ValuePanel(frame, panel, device));
			subPanels.add(new AD44DiagPanel(frame, panel, device));
			subPanels.add(new AD44UpdatePanel(frame, panel, device));
		}
		return subPanels;
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
	}

	public void connectionWasClosed() {
	}
}
