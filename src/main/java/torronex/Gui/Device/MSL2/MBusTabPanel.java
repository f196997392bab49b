/*
 * Builds a panel holding a tabbed pane with one scrollable M-Bus table for each MBusData entry of
 * an MSL2 device. Each tab is titled with that entry's Rechenwerk number. The no-argument
 * constructor instead lays out a single empty placeholder tab through jbInit. Either constructor
 * prints and swallows exceptions from setup, leaving whatever part of the panel had been built.
 */
package torronex.Gui.Device.MSL2;

import torronex.Device.Common.MBus.MBusData;
import torronex.Device.MSL2.MSL2Device;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class MBusTabPanel extends JPanel {

	private static final long serialVersionUID = 6496122044287369271L;

	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.MSL2.Res");

	BorderLayout borderLayout1 = new BorderLayout();
	JTabbedPane jTabbedPane1 = new JTabbedPane();
	JScrollPane jSPMBus = new JScrollPane();
	MSL2Device device = null;

	public MBusTabPanel() {
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public MBusTabPanel(MSL2Device device) {
		try {
			this.device = device;
			myInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void myInit() throws Exception {
		this.setLayout(borderLayout1);
		this.add(jTabbedPane1, BorderLayout.CENTER);

		JScrollPane jSPMBus = null;
		MBusTableModel model = null;
		MBusTable jTableMbus = null;

		this.invalidate();

		// A null mBusData list leaves an empty tabbed pane; otherwise each entry gets its own
		// scroll pane, model and table.
		if (device.mBusData() != null) {
			for (MBusData mBusData : device.mBusData()) {

				jSPMBus = new JScrollPane();
				model = new MBusTableModel(mBusData.mBusDataList());
				jTableMbus = new MBusTable(true);
				jTableMbus.invalidate();
				jTableMbus.setModel(model);
				jTableMbus.initColumnSizes();
				jTableMbus.validate();
				jSPMBus.getViewport().add(jTableMbus);

				jTabbedPane1.add(jSPMBus, "Rechenwerk: " + mBusData.getRechenwerksNr());
			}
		}

		// validate lays out the tabs added after the earlier invalidate.
		this.validate();
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		this.add(jTabbedPane1, BorderLayout.CENTER);
		jTabbedPane1.add(jSPMBus, "Rechenwerk");
	}
}
