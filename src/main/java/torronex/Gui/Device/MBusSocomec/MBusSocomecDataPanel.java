package torronex.Gui.Device.MBusSocomec;

import torronex.Device.MBusSocmec.MBusSocomecDevice;
import torronex.Device.MBusSocmec.Reader.MBusInitReader;
import torronex.Device.MBusSocmec.Reader.MBusReader;
import torronex.Device.MBusSocmec.Writer.MBusDateWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.MBus.MBusDataPanel;
import torronex.Gui.MainFrame;

import java.awt.event.ActionEvent;

/**
 * Data tab of the Socomec M-Bus interface: reads the telegram, initialises the slave and sets
 * its clock: the M-Bus data tab with this family's readers, showing the telegram's records.
 */
public class MBusSocomecDataPanel extends MBusDataPanel {

	private static final long serialVersionUID = 7301846218003624012L;
	MBusTableModel model = null;

	public MBusSocomecDataPanel(MainFrame frame, BasicMainPanel panel, MBusSocomecDevice device) {
		super(frame, panel, device);
	}

	public void init() {
		model = new MBusTableModel(device.getMBusData());
		jTable1.setModel(model);
		validate();
	}

	public void dataChanged(Object source, int type) {
		if (source == device && type == MBusSocomecDevice.CHANGE_DATA) {
			init();
		}
	}

	public void jBRead_actionPerformed(ActionEvent e) {
		start(new MBusReader((MBusSocomecDevice) device));
	}

	public void jBInit_actionPerformed(ActionEvent e) {
		start(new MBusInitReader((MBusSocomecDevice) device));
	}

	public void jBTime_actionPerformed(ActionEvent e) {
		device.setDeviceTime(0);
		start(new MBusDateWriter((MBusSocomecDevice) device));
	}
}
