/*
 * Makes the AD44 load-profile tab by reusing the EA-Box 2 load-profile panel unchanged, only
 * narrowing its constructor to an AD44 device.
 */
package torronex.Gui.Device.AD44;

import torronex.Device.AD44.AD44Device;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.EABox2.EABox2LPPanel;
import torronex.Gui.MainFrame;

/**
 * "Lastgang" tab of an AD44: the EA-Box 2 tab (EABox2LPPanel), showing the momentary values the
 * memory holds.
 */
public class AD44LPPanel extends EABox2LPPanel {

	private static final long serialVersionUID = 1L;

	public AD44LPPanel(MainFrame frame, BasicMainPanel panel, AD44Device device) {
		super(frame, panel, device);
	}
}
