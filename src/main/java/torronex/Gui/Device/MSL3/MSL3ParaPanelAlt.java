/*
 * Holds one static flag shared by all MSL 3 tabs, next to the resource bundle of MSL3InputPanel.
 */
package torronex.Gui.Device.MSL3;

import java.util.ResourceBundle;

/**
 * State of the MSL 3 parameter tab: while readPeriodActive is set, the tabs keep their read and
 * write buttons disabled.
 */
public class MSL3ParaPanelAlt {
	static ResourceBundle res = MSL3InputPanel.res;
	public static boolean readPeriodActive = false;
}
