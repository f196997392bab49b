/*
 * Shows one row per switch position and checks them in order. The check button starts a state
 * reader and an online reader together, dataChanged writes their results into the row at
 * currentRow, and isReady decides whether to move on to the next row. The phase reports OK to the
 * check panel once every row has both indicators green.
 */
package torronex.Gui.Device.SV9.Check;

import torronex.Device.Common.BasicReader;
import torronex.Device.SV9.Reader.SV9OnlineReader;
import torronex.Device.SV9.Reader.SV9StateReader;
import torronex.Gui.Device.SV9.SV9CheckPanel;
import torronex.Tools.ReadyListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Schritt 2: der Schalter wird nacheinander in jede Stellung gebracht; "Prüfen" liest den
 * Eingangszustand (zwei Anzeigen) sowie Strom und Temperatur fuer die aktuelle Stellung.
 */
public class SV9Phase2 extends SV9BasicPhase implements ReadyListener {
	public static final int POSITIONS = 3;

	ArrayList<SV9SwitchRowPanel> rows = new ArrayList<SV9SwitchRowPanel>();
	JButton checkButton = new JButton();
	JLabel jLHeader = new JLabel();
	int currentRow = 0;

	public SV9Phase2(SV9CheckPanel mainPanel) {
		super(mainPanel);
		jbInit();
	}

	private void jbInit() {
		this.setLayout(null);
		jLHeader.setText("Stellung          Eingang 1 / 2          Strom (A)        Temp. (°C)");
		jLHeader.setBounds(23, 0, 450, 16);
		this.add(jLHeader);
		for (int i = 0; i < POSITIONS; i++) {
			SV9SwitchRowPanel row = new SV9SwitchRowPanel(this, i);
			// Rows are 30 px apart starting at y=24, so the third position sits at y=84.
			row.setBounds(23, 24 + i * 30, 430, 28);
			rows.add(row);
			this.add(row);
		}
		checkButton.setText("Prüfen");
		checkButton.setBounds(23, 265, 106, 26);
		checkButton.addActionListener(new CheckButtonActionListener());
		this.add(checkButton);
	}

	public void dataChanged(Object source, int type) {
		// Once all positions are passed, further readings are ignored.
		if (currentRow >= POSITIONS)
			return;
		SV9SwitchRowPanel row = rows.get(currentRow);
		// Type 39 fills the two input indicators and type 35 fills current and temperature, with
		// scaling: e.g. a raw 1234 becomes 12.34 A and a raw 253 becomes 25.3 °C.
		if (type == 39) {
			row.setStatus1(device.getInputSpecialState()[0]);
			row.setStatus2(device.getInputSpecialState()[1]);
		} else if (type == 35) {
			row.setCurrent(device.getSV9OnlineData().getCurrent() / 100.0);
			row.setTemp(device.getSV9OnlineData().getTemperature() / 10.0);
		}
	}

	/**
	 * Eine Stellung ist gut, wenn beide Anzeigen gruen sind.
	 */
	public void isReady(Object o) {
		checkButton.setEnabled(true);
		// A row that is not fully green keeps currentRow, so pressing the button again rechecks
		// the same position.
		if (currentRow < POSITIONS) {
			SV9SwitchRowPanel row = rows.get(currentRow);
			if (row.getStatus1() == 3 && row.getStatus2() == 3)
				currentRow++;
		}
		if (checkOK())
			mainPanel.setPhaseStatusOK(this);
		else if (currentRow >= POSITIONS)
			mainPanel.setPhaseStatusNotOK(this);
	}

	public boolean checkOK() {
		for (SV9SwitchRowPanel row : rows) {
			if (row.getStatus1() != 3 || row.getStatus2() != 3)
				return false;
		}
		return true;
	}

	public void initStart() {
		// Resets to the first position with grey indicators and zeroed values; this runs again
		// whenever the device is opened.
		currentRow = 0;
		checkButton.setEnabled(true);
		for (SV9SwitchRowPanel row : rows) {
			row.setStatus1(4);
			row.setStatus2(4);
			row.setCurrent(0.0);
			row.setTemp(0.0);
		}
	}

	public void deviceIsOpen() {
		initStart();
	}

	public void connectionWasClosed() {
	}

	public void startWork() {
		checkButton.setEnabled(false);
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new SV9StateReader(device));
		list.add(new SV9OnlineReader(device));
		// Both readers start together as one list, and this phase is handed over in the listener
		// roles it implements, so its readiness callback is isReady.
		BasicReader.startReader(this, this, this, list);
	}

	private class CheckButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent arg0) {
			startWork();
		}
	}
}
