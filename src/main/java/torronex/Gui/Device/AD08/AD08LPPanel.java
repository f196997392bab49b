/*
 * Reuses the EA-Box 2 load-profile tab unchanged, passing the AD08 device to its constructor; all
 * behaviour comes from EABox2LPPanel.
 */
package torronex.Gui.Device.AD08;

import torronex.Device.AD08.AD08Device;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.EABox2.EABox2LPPanel;
import torronex.Gui.MainFrame;

/**
 * "Lastgang" tab of an AD08: the EA-Box 2 tab (EABox2LPPanel) with the AD08's tables, readers
 * and chart.
 */
public class AD08LPPanel extends EABox2LPPanel {

	private static final long serialVersionUID = 1L;

	public AD08LPPanel(MainFrame frame, BasicMainPanel panel, AD08Device device) {
		super(frame, panel, device);
	}
}
