/*
 * Input panel for a Socomec M-Bus device: the device constructor stores the device, and subPanels
 * builds the data, parameter and firmware tabs from it. The parameter tab is also given this panel
 * as its DeviceInputPanel.
 */
package torronex.Gui.Device.MBusSocomec;

import torronex.Device.MBusSocmec.MBusSocomecDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of the Socomec M-Bus interface: the connection tab, the data tab, the "spezial"
 * tab (baud rate, Modbus delay, autobaud) and the firmware tab.
 */
public class MBusSocomecInputPanel extends DeviceInputPanel {

	private static final long serialVersionUID = 2960771208361150215L;

	BorderLayout borderLayout1 = new BorderLayout();
	MBusSocomecDevice device = null;

	/**
	 * The no-argument constructor only sets the border layout, and device stays null.
	 */
	public MBusSocomecInputPanel() {
		super();
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MBusSocomecInputPanel(MainFrame frame, BasicMainPanel panel, MBusSocomecDevice device) {
		super(frame, panel, device);
		this.device = device;
	}

	/**
	 * The tabs are created on the first call only, and every later call returns the same list.
	 */
	public ArrayList<DeviceSubPanel> subPanels() {
		if (subPanels == null) {
			subPanels = new ArrayList<DeviceSubPanel>();
			subPanels.add(new MBusSocomecDataPanel(frame, panel, device));
			MBusParaPanel paraPanel = new MBusParaPanel(frame, panel, device);
			paraPanel.setDeviceInputPanel(this);
			subPanels.add(paraPanel);
			subPanels.add(new MBusFirmwarePanel(frame, panel, device));
		}
		return subPanels;
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
	}

	/**
	 * Does nothing when the connection closes.
	 */
	public void connectionWasClosed() {
	}
}
