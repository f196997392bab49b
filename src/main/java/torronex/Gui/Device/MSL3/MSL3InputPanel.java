/*
 * Builds and holds the set of sub-panels shown for one MSL3 device and keeps the resource bundle
 * they share. subPanels creates the list once, picking panels by Main.getType(), the device
 * sub-type and whether the database handler was active when this panel was constructed. It also
 * wires back-references from several of those panels to this one. setMsl3MBusDevice later searches
 * that list from a background thread to bring the M-Bus tab, and the given M-Bus device within it,
 * to the front once that panel has built its components.
 */
package torronex.Gui.Device.MSL3;

import torronex.Debug;
import torronex.Device.Common.DBHandler;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.MSL3MBusDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.AddressDeviceMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.Device.MSL3.Analog.MSL3AnalogTablePanel;
import torronex.Gui.Device.MSL3.Chart.MSL3ChartPanel;
import torronex.Gui.Device.MSL3.Digital.MSL3DigitalTablePanel;
import torronex.Gui.Device.MSL3.MRE.MREOutConfigPanel;
import torronex.Gui.Device.MSL3.MRE.MSL3ProgramPanel;
import torronex.Gui.Device.MSL3.ModBus.MSL3ModbusPanel;
import torronex.Gui.Device.MSL3.ModBus.MSL3ModbusSubPanel;
import torronex.Gui.Device.MSL3.Relais.MSL3RelaisPanel;
import torronex.Gui.MainFrame;
import torronex.Main;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.ResourceBundle;

public class MSL3InputPanel extends DeviceInputPanel {

	private static final long serialVersionUID = 5062228585177723318L;
	/**
	 * Other panel classes copy this reference into their own static res fields, so replacing it
	 * here alone changes nothing for them.
	 */
	public static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.MSL3.Res");
	BorderLayout borderLayout1 = new BorderLayout();
	MSL3Device device = null;
	MSL3GSMPanel msl3GSMPanel = null;
	MSL3DigitalTablePanel deviceDigitalPanel = null;
	MSL3AnalogTablePanel deviceAnalogPanel = null;
	MSL3MBusPanel msl3MBusPanel = null;
	MSL3MBusMainPanel msl3MBusMainPanel = null;
	MSL3ModbusPanel msl3ModbusPanel = null;
	MSL3ProgramPanel msl3ProgramPanel = null;
	MREOutConfigPanel mreOutConfigPanel = null;
	JobInputPanel jobInputPanel = null;
	boolean dbActive = false;
	MSL3MBusDevice msl3MBusDevice = null;

	public MSL3InputPanel() {
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * getBundle picks the bundle for the current default locale, and the new reference is then
	 * pushed into each listed class's static res field. A panel class missing from this list keeps
	 * its old texts. The debug line prints one looked-up key as a check.
	 */
	public static void reloadResource() {
		res = ResourceBundle.getBundle("res.Gui.Device.MSL3.Res");
		MSL3DataPanel.res = res;
		MSL3AkkuPanel.res = res;
		MSL3DayProgramPanel.res = res;
		MSL3DiagPanel.res = res;
		MSL3EventPanel.res = res;
		MSL3GPRSPanel.res = res;
		MSL3GSMPanel.res = res;
		MSL3HoldingPanel.res = res;
		MSL3LastTimePanel.res = res;
		MSL3LPPanel.res = res;
		MSL3MBusPanel.res = res;
		MSL3MBusSubPanel.res = res;
		MSL3MeterPanel.res = res;
		MSL3ModbusPanel.res = res;
		MSL3ModbusSubPanel.res = res;
		MSL3ParaPanelAlt.res = res;
		MSL3PowerPanel.res = res;
		MSL3RelaisPanel.res = res;
		MSL3SMSPanel.res = res;
		MSL3SMSTelephonePanel.res = res;
		MSL3TCPPanel.res = res;
		MSL3TimeOutPanel.res = res;
		MSL3UpdatePanel.res = res;
		PasswordDialog.res = res;
		SelectAnalogType.res = res;
		SelectDigitalModus.res = res;
		SelectDigitalType.res = res;
		SelectEMail.res = res;
		SelectGPRSModus.res = res;
		SelectParity.res = res;
		SelectPeriod.res = res;
		Debug.p("Test:" + res.getString("einstellungen"));
	}

	public MSL3InputPanel(MainFrame frame, BasicMainPanel panel,
			MSL3Device device) {
		super(frame, panel, device);
		this.device = device;
		// Read once here; a database that becomes active later adds no job panel to an already
		// built list.
		dbActive = DBHandler.getDefault().isActive();
	}

	/**
	 * Builds the list only on the first call and returns the same list afterwards. It is
	 * synchronized so the thread in setMsl3MBusDevice and other callers cannot build it twice. The
	 * order of additions is the order of the list.
	 */
	public synchronized ArrayList<DeviceSubPanel> subPanels() {
		if (subPanels == null) {
			subPanels = new ArrayList<DeviceSubPanel>();
			MSL3DataPanel msl3DataPanel = new MSL3DataPanel(frame, panel,
					device);
			// The data panel and this panel register each other as device-address change
			// listeners.
			setDeviceAddressChangeListener(msl3DataPanel);
			msl3DataPanel.setDeviceAddressChangeListener(this);
			subPanels.add(msl3DataPanel);
			deviceDigitalPanel = new MSL3DigitalTablePanel(frame, panel, device);
			deviceDigitalPanel.setMsl3InputPanel(this);
			subPanels.add(deviceDigitalPanel);
			deviceAnalogPanel = new MSL3AnalogTablePanel(frame, panel, device);
			deviceAnalogPanel.setMsl3InputPanel(this);
			subPanels.add(deviceAnalogPanel);
			// Each block guarded by Main.getType() != 30 is skipped for type 30, so such a device
			// gets neither M-Bus nor Modbus panels, nor the holding or GSM panels.
			if (Main.getType() != 30) {
				subPanels.add(new MSL3SMSPanel(frame, panel, device));
				subPanels.add(new MSL3RelaisPanel(frame, panel, device));
				subPanels.add(new MSL3EventPanel(frame, panel, device));
				subPanels.add(new MSL3AkkuPanel(frame, panel, device));
				subPanels.add(new MSL3DiagPanel(frame, panel, device));
			}
			subPanels.add(new MSL3Meter2Panel(frame, panel, device));
			subPanels.add(new MSL3LPPanel(frame, panel, device));
			if (Main.getType() != 30) {
				// Only one M-Bus panel kind is created: MSL3MBusMainPanel for sub-type 4,
				// MSL3MBusPanel otherwise. setMsl3MBusDevice looks for either.
				if (device.getSubType() == 4) {
					msl3MBusMainPanel = new MSL3MBusMainPanel(frame, panel, device);
					msl3MBusMainPanel.setMsl3InputPanel(this);
					subPanels.add(msl3MBusMainPanel);
				}
				else {
					msl3MBusPanel = new MSL3MBusPanel(frame, panel, device);
					msl3MBusPanel.setMsl3InputPanel(this);
					subPanels.add(msl3MBusPanel);
				}
			}


			// Sub-type 4 keeps its M-Bus configuration where the Modbus configuration would be, and
			// sub-type 5 gets the program and MRE output panels further down: neither gets a Modbus
			// panel.
			if (Main.getType() != 30 &&
					device.getSubType() != 4 && device.getSubType() != 5) {
							msl3ModbusPanel = new MSL3ModbusPanel(frame, panel,
									device);
							msl3ModbusPanel.setMsl3InputPanel(this);
							subPanels.add(msl3ModbusPanel);
			}
			subPanels.add(new MSL3PowerPanel(frame, panel, device));
			subPanels.add(new MSL3ChartPanel(frame, panel, device));
			// Only type 1 gets MSL3LastTimePanel.
			if (Main.getType() == 1) {
				subPanels.add(new MSL3LastTimePanel(frame, panel, device));
			}
			MSL3TCPPanel msl3TCPPanel = new MSL3TCPPanel(frame, panel, device);
			subPanels.add(msl3TCPPanel);
			if (Main.getType() != 30) {
				subPanels.add(new MSL3HoldingPanel(frame, panel, device));
				subPanels.add(new MSL3TimeOutPanel(frame, panel, device));
				subPanels.add(new MSL3UpdatePanel(frame, panel, device));
				msl3GSMPanel = new MSL3GSMPanel(frame, panel, device);
				subPanels.add(msl3GSMPanel);
				MSL3GPRSPanel msl3GPRSPanel = new MSL3GPRSPanel(frame, panel, device);
				subPanels.add(msl3GPRSPanel);
				MSL3DayProgramPanel msl3DayProgramPanel = new MSL3DayProgramPanel(
						frame, panel, device);
				subPanels.add(msl3DayProgramPanel);
			}
			// Added whatever Main.getType() returns, unlike the Modbus panel, which this sub-type
			// never gets.
			if (device.getSubType() == 5) {
				msl3ProgramPanel = new MSL3ProgramPanel(frame, panel, device);
				subPanels.add(msl3ProgramPanel);

				mreOutConfigPanel = new MREOutConfigPanel(frame, panel, device);
				subPanels.add(mreOutConfigPanel);

			}
			// A failure while looking up the database device or its first job is printed and costs
			// only the job panel; the panels already added stay in the list.
			try {
				if (dbActive) {

					if (device.getDBDevice() != null &&
							device.getDBDevice().getJob(0) != null) {
						jobInputPanel = new JobInputPanel(frame,
								device.getDBDevice());
						subPanels.add(jobInputPanel);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return subPanels;
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
	}

	/**
	 * msl3GSMPanel exists only after subPanels has run for a type other than 30; otherwise this
	 * does nothing.
	 */
	public void deviceIsOpen() {
		if (msl3GSMPanel != null) {
			msl3GSMPanel.checkModemSelect();
		}
	}

	public void connectionWasClosed() {
	}

	public MSL3MBusDevice getMsl3MBusDevice() {
		return msl3MBusDevice;
	}

	/**
	 * Stores the device and, if it is not null, starts a thread instead of blocking the caller,
	 * because the target panel may not have built its components yet.
	 */
	public void setMsl3MBusDevice(final MSL3MBusDevice msl3mBusDevice) {
		msl3MBusDevice = msl3mBusDevice;
		if (msl3MBusDevice != null) {
			// wait until the M-Bus panel is built, then show the selected device
			Thread t = new Thread() {
				public void run() {
					// Calling subPanels here builds the list if nobody has yet, so the search runs
					// over the full set of panels.
					for (DeviceSubPanel s : subPanels()) {
						if (s instanceof MSL3MBusPanel) {

							MSL3MBusPanel m = (MSL3MBusPanel) s;
							// Polls every 500 ms until the panel reports its components built; an
							// interrupt is printed and polling goes on.
							while (!m.hasInitComponents())
								try {
									sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							// Tabs are selected only when the owning main panel is an
							// AddressDeviceMainPanel; otherwise the wait ends without effect.
							if (panel instanceof AddressDeviceMainPanel) {
								((AddressDeviceMainPanel) panel).selectTab(s);
								((MSL3MBusPanel) s)
										.selectTab(msl3MBusDevice);
							}
							// Keeps a panel handled by the branch above from reaching the second
							// type test.
							continue;
						}
						if (s instanceof MSL3MBusMainPanel) {
							MSL3MBusMainPanel m = (MSL3MBusMainPanel) s;
							while (!m.hasInitComponents())
								try {
									sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							if (panel instanceof AddressDeviceMainPanel) {
								((AddressDeviceMainPanel) panel).selectTab(s);
								((MSL3MBusMainPanel) s)
										.selectTab(msl3MBusDevice);
							}
						}
					}

				}
			};
			t.start();
		}
	}

	public void checkWriteEnable() {
		if (device.hasReadAnalog() && device.hasReadDigital()
				&& device.hasReadMBus() && device.hasReadModbus()) {
		}
	}
}
