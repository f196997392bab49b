package torronex.Gui.Device.MSL3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Common.BasicDevice;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.MSL3StandInSupport;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.MSL3.ModBus.MSL3ModbusPanel;
import torronex.Gui.SwingTestSupport;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The MSL 3 tabs of the main window.
 */
public class MSL3InputPanelTest extends MSL3StandInSupport {

	BasicMainPanel mainPanel = new BasicMainPanel() {
		private static final long serialVersionUID = 1L;

		public void setActive() {
		}

		public void setInActive() {
		}

		public void init() {
		}
	};

	/** Every tab of the input panel is built and filled from the device. */
	@Test
	void tabs() throws Exception {
		device();
		MSL3InputPanel input = new MSL3InputPanel(null, mainPanel, device);
		ArrayList<String> names = new ArrayList<String>();
		for (DeviceSubPanel p : input.subPanels()) {
			p.initComponents();
			names.add(p.getPanelName());
		}
		assertTrue(names.contains("M-Bus"));
		assertTrue(names.contains("Modbus"));
		assertTrue(names.contains("Lastprofil"));
		assertEquals(names.size(), names.stream().distinct().count());
	}

	/** The M-Bus main variant (sub type 4) keeps its M-Bus configuration at 3300: no Modbus tab. */
	@Test
	void noModbusTabForMBusMain() throws Exception {
		device(4);
		MSL3InputPanel input = new MSL3InputPanel(null, mainPanel, device);
		for (DeviceSubPanel p : input.subPanels()) {
			assertFalse(p instanceof MSL3ModbusPanel);
		}
	}

	/** The time-outs entered are kept in the device's parameter file. */
	@Test
	void timeOuts() throws Exception {
		device();
		MSL3TimeOutPanel panel = new MSL3TimeOutPanel(null, mainPanel, device);
		panel.initComponents();
		panel.jTFStart.setText("12000");
		panel.jTFBlockHours.setText("6");
		panel.jBWrite_actionPerformed(null);
		MSL3Device d = new MSL3Device(device.getFile(), BasicDevice.readParaMap(device.getFile()));
		assertEquals(12000, d.getStartTimeOut());
		assertEquals(6, d.getBlockHours());
	}

	/** From the M-Bus tab, the meters the scan finds become tabs of the configuration. */
	@Test
	void mBusScanFromTab() throws Exception {
		device();
		slave.addMeter(7, 11223344).addRecord(0x04, 0, 0x06, 0, 99);
		MSL3MBusPanel panel = new MSL3MBusPanel(null, mainPanel, device);
		panel.initComponents();
		panel.jBScan_actionPerformed(null);
		// the meter is taken into the configuration first, then gets its address and channels
		for (int i = 0; i < 300 && (device.getMBusConfig().mBusDevices().isEmpty()
				|| device.getMBusConfig().mBusDevices().get(0).mBusChannel().isEmpty()); i++) {
			Thread.sleep(100);
		}
		assertEquals(1, device.getMBusConfig().mBusDevices().size());
		assertEquals(7, device.getMBusConfig().mBusDevices().get(0).getAddress());
		assertEquals(1, device.getMBusConfig().mBusDevices().get(0).mBusChannel().size());
	}

	/** The meter counts deleted from their tab, answered Yes, are zero in the device; the buttons come back. */
	@Test
	void deleteMeterCounts() throws Exception {
		device();
		slave.setMeterCount(0, 1234);
		boolean[] active = { true };
		MSL3MeterPanel panel = new MSL3MeterPanel(null, new BasicMainPanel() {
			public void setActive() {
				active[0] = true;
			}

			public void setInActive() {
				active[0] = false;
			}

			public void init() {
			}
		}, device);
		panel.initComponents();
		SwingUtilities.invokeLater(() -> panel.jBDelMeterCount_actionPerformed(null));
		JOptionPane ask = SwingTestSupport.shown(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> ask.setValue(JOptionPane.YES_OPTION));
		for (int i = 0; i < 100 && slave.getMeterCount(0) != 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, slave.getMeterCount(0));
		Thread.sleep(500);
		assertTrue(active[0]);
	}
}
