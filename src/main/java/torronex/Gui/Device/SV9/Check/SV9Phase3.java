/*
 * Checks the nine relays one at a time. For each relay it queues a switch-on write, an online read
 * and a switch-off write, then fills that relay's row with the three phase currents. The position
 * of each online reader in onlineReaders equals its relay's row index, and dataChanged uses that
 * index to map a notification back to a row. isReady re-enables Start and reports the phase as OK
 * only when every row is valid. initStart clears all rows before a new run.
 */
package torronex.Gui.Device.SV9.Check;

import torronex.Device.Common.BasicReader;
import torronex.Device.SV9.Reader.SV9OnlineReader;
import torronex.Device.SV9.Writer.SV9SingleRelaisWriter;
import torronex.Gui.Device.SV9.SV9CheckPanel;
import torronex.Tools.ReadyListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Schritt 3: jedes der neun Relais wird eingeschaltet, die drei Phasenstroeme werden gelesen und
 * mit den Sollwerten der Zeile verglichen, danach wird das Relais wieder ausgeschaltet.
 */
public class SV9Phase3 extends SV9BasicPhase implements ReadyListener {
	/**
	 * Number of relays checked; it sizes both the row list and the queue built in startWork.
	 */
	public static final int RELAIS = 9;

	ArrayList<SV9RelaisRowPanel> rows = new ArrayList<SV9RelaisRowPanel>();
	ArrayList<SV9OnlineReader> onlineReaders = new ArrayList<SV9OnlineReader>();
	JButton startButton = new JButton();
	JLabel jLHeader = new JLabel();

	public SV9Phase3(SV9CheckPanel mainPanel) {
		super(mainPanel);
		jbInit();
	}

	private void jbInit() {
		this.setLayout(null);
		jLHeader.setText("Relais              Status      I1 (A)          I2 (A)          I3 (A)          OK");
		jLHeader.setBounds(23, 0, 470, 16);
		this.add(jLHeader);
		for (int i = 0; i < RELAIS; i++) {
			SV9RelaisRowPanel row = new SV9RelaisRowPanel(this, i);
			// Rows are 26 pixels high and start at y 20, so the ninth row (i = 8) ends at 254,
			// just above the Start button at 265.
			row.setBounds(23, 20 + i * 26, 470, 26);
			rows.add(row);
			this.add(row);
		}
		startButton.setText("Start");
		startButton.setBounds(23, 265, 106, 26);
		startButton.addActionListener(new StartButtonActionListener());
		this.add(startButton);
	}

	/**
	 * Die Stroeme eines Online-Lesers gehoeren zu dessen Zeile
	 */
	public void dataChanged(Object source, int type) {
		// Only notifications of type 35 carry currents; a source not found in onlineReaders (index
		// -1) is ignored.
		if (type == 35) {
			int i = onlineReaders.indexOf(source);
			if (i >= 0) {
				SV9RelaisRowPanel row = rows.get(i);
				// Raw phase values are divided by 100, so a reading of 1234 shows as 12.34.
				row.setCurrent1(device.getSV9OnlineData().getPhase1() / 100.0);
				row.setCurrent2(device.getSV9OnlineData().getPhase2() / 100.0);
				row.setCurrent3(device.getSV9OnlineData().getPhase3() / 100.0);
				// The status is chosen from the row's validity after all three currents have been
				// set.
				row.setStatus(row.getValid() ? 3 : 1);
			}
		}
	}

	public void isReady(Object o) {
		startButton.setEnabled(true);
		if (checkOK())
			mainPanel.setPhaseStatusOK(this);
		else
			mainPanel.setPhaseStatusNotOK(this);
	}

	public boolean checkOK() {
		for (SV9RelaisRowPanel row : rows) {
			if (!row.getValid())
				return false;
		}
		return true;
	}

	public void initStart() {
		startButton.setEnabled(true);
		for (SV9RelaisRowPanel row : rows) {
			// Every row goes back to status 4, with empty currents and invalid, so checkOK fails
			// until a new run refills all rows.
			row.setStatus(4);
			row.setCurrent1("");
			row.setCurrent2("");
			row.setCurrent3("");
			row.setValid(false);
		}
	}

	public void deviceIsOpen() {
		initStart();
	}

	public void connectionWasClosed() {
	}

	public void startWork() {
		// Start stays disabled until isReady fires after the whole queue.
		startButton.setEnabled(false);
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// Cleared so the reader indexes start at 0 again and match the rows of this run.
		onlineReaders.clear();
		// With RELAIS = 9 the queue holds 27 entries: on-writer, reader and off-writer for relay
		// 0, then the same three for relay 1, and so on.
		for (int i = 0; i < RELAIS; i++) {
			list.add(new SV9SingleRelaisWriter(device, i, true));
			SV9OnlineReader reader = new SV9OnlineReader(device);
			onlineReaders.add(reader);
			list.add(reader);
			list.add(new SV9SingleRelaisWriter(device, i, false));
		}
		BasicReader.startReader(this, this, this, list);
	}

	private class StartButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent arg0) {
			startWork();
		}
	}
}
