/*
 * Reuses the meter data tab for the Cynox family. Only the table model, which shows the device's
 * telegram records, and the readers and writers started by the three buttons are changed. Layout,
 * start and isReady come unchanged from the base class.
 */
package torronex.Gui.Device.MBusCynox;

import torronex.Device.MBusCynox.MBusCynoxDevice;
import torronex.Device.MBusCynox.Reader.MBusInitReader;
import torronex.Device.MBusCynox.Reader.MBusReader;
import torronex.Device.MBusCynox.Writer.MBusDateWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.MBus.MBusDataPanel;
import torronex.Gui.Device.MBusSocomec.MBusTableModel;
import torronex.Gui.MainFrame;

import java.awt.event.ActionEvent;

/**
 * Data tab of the Cynox M-Bus device: reads the telegram, initialises the device and sets
 * its clock: the M-Bus data tab with this family's readers, showing the telegram's records.
 */
public class MBusCynoxDataPanel extends MBusDataPanel {

	private static final long serialVersionUID = -4417320951765823104L;
	/**
	 * Hides the base class's model field; the table shows this model, and the base field stays
	 * unset.
	 */
	MBusTableModel model = null;

	public MBusCynoxDataPanel(MainFrame frame, BasicMainPanel panel, MBusCynoxDevice device) {
		super(frame, panel, device);
	}

	public void init() {
		// The inherited device field works here without a cast, since getMBusData is called on its
		// base type.
		model = new MBusTableModel(device.getMBusData());
		jTable1.setModel(model);
		validate();
	}

	public void dataChanged(Object source, int type) {
		// Unlike the base class, type 9999 is ignored here, so no error line is written.
		if (source == device && type == MBusCynoxDevice.CHANGE_DATA) {
			init();
		}
	}

	public void jBRead_actionPerformed(ActionEvent e) {
		start(new MBusReader((MBusCynoxDevice) device));
	}

	public void jBInit_actionPerformed(ActionEvent e) {
		start(new MBusInitReader((MBusCynoxDevice) device));
	}

	public void jBTime_actionPerformed(ActionEvent e) {
		// The device time is set to 0 before the writer is created, in the same order as in the
		// base class.
		device.setDeviceTime(0);
		start(new MBusDateWriter((MBusCynoxDevice) device));
	}
}
