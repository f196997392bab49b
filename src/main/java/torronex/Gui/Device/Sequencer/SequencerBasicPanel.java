/*
 * Base for the Sequencer and SV9 tabs: it builds a field area with null layout, a button bar with
 * read and write, and a protocol area below. Fields, loading, saving and the reader lists are left
 * to subclasses. initComponents must run before use: it builds the frame, calls initFields and
 * init, and registers the panel as a change listener on the device, which removeListener undoes.
 * Read and write disable the main panel and start the list; isReady enables it again.
 */
package torronex.Gui.Device.Sequencer;

import torronex.Device.Common.BasicReader;
import torronex.Device.Common.BasicDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Gemeinsamer Aufbau der Sequencer- und SV9-Reiter: Eingabefelder, "lesen" und "schreiben" und
 * das Protokoll. Die Reiter nennen ihre Leser und Schreiber; diese laufen nacheinander.
 */
public abstract class SequencerBasicPanel<D extends BasicDevice> extends DeviceSubPanel implements DataChangeListener, ErrorListener,
		WriteListener, ReadyListener {
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.Sequencer.Res");

	protected D device = null;
	protected JInfoPanel infoPanel = null;
	protected JPanel jPFields = new JPanel();
	protected JPanel jPButtons = new JPanel();
	protected JButton jBRead = new JButton();
	protected JButton jBWrite = new JButton();

	public SequencerBasicPanel(MainFrame frame, BasicMainPanel panel, D device) {
		super(frame, panel, device);
		this.device = device;
	}

	public void initComponents() {
		// The order matters: initFields needs the field area set up by jbInit, and init fills the
		// fields that initFields created. An exception is only printed, and the listener is
		// registered anyway.
		try {
			jbInit();
			initFields();
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		device.addChangeListener(this);
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		// With a null layout every component needs explicit bounds, as addField sets.
		jPFields.setLayout(null);
		jPFields.setPreferredSize(new Dimension(500, 300));
		jBRead.setText(res.getString("lesen"));
		jBRead.addActionListener(new SequencerBasicPanel_jBRead_actionAdapter(this));
		jBWrite.setText(res.getString("schreiben"));
		jBWrite.addActionListener(new SequencerBasicPanel_jBWrite_actionAdapter(this));
		jPButtons.add(jBRead);
		// Tabs that return false from hasWriters never show the write button, though setActive
		// still enables it.
		if (hasWriters())
			jPButtons.add(jBWrite);
		infoPanel = JInfoPanel.create();
		infoPanel.setPreferredSize(new Dimension(0, 120));
		JPanel south = new JPanel(new BorderLayout());
		south.add(jPButtons, BorderLayout.NORTH);
		south.add(infoPanel, BorderLayout.CENTER);
		add(jPFields, BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
	}

	/**
	 * Beschriftung und Feld in Zeile row (und Spalte col) einfuegen
	 */
	protected void addField(String label, JComponent field, int row, int col, int width) {
		JLabel l = new JLabel(label);
		// Columns are 330 pixels wide and rows 25 high; row 2 of column 1 puts the label at (340,
		// 60) and the field at (480, 60).
		l.setBounds(10 + col * 330, 10 + row * 25, 140, 20);
		field.setBounds(150 + col * 330, 10 + row * 25, width, 20);
		jPFields.add(l);
		jPFields.add(field);
	}

	/** legt die Felder an */
	protected abstract void initFields();

	/** Leser fuer "lesen" */
	protected abstract ArrayList<BasicReader> readers();

	/** Schreiber fuer "schreiben" */
	protected abstract ArrayList<BasicReader> writers();

	/** false, wenn der Reiter nur liest */
	protected boolean hasWriters() {
		return true;
	}

	public void removeListener() {
		if (device != null)
			device.removeChangeListener(this);
	}

	public void dataChanged(Object source, int type) {
		// Every change type except 9999 reloads all fields from the device, overwriting edits that
		// have not been saved.
		if (type != 9999)
			init();
	}

	public void jBRead_actionPerformed(ActionEvent e) {
		panel.setInActive();
		BasicReader.startReader(this, this, this, readers());
	}

	public void jBWrite_actionPerformed(ActionEvent e) {
		// save runs first so the writers send the values just entered.
		save();
		panel.setInActive();
		BasicReader.startReader(this, this, this, writers());
		try {
			// device.save runs as soon as startReader returns; a failure there is only printed.
			device.save();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void isReady(Object o) {
		// Enables the main panel again once the started list has finished.
		panel.setActive();
	}

	public void setActive() {
		jBRead.setEnabled(true);
		jBWrite.setEnabled(true);
	}

	public void setInActive() {
		jBRead.setEnabled(false);
		jBWrite.setEnabled(false);
	}

	public void writeError(Object o, int type, String error) {
		write(o, error);
	}

	public void write(Object o, String txt) {
		// Output from IPortReader sources is dropped, as is anything written before infoPanel
		// exists; error text from writeError goes through the same filter.
		if (!(o instanceof IPortReader) && infoPanel != null) {
			infoPanel.write(txt);
		}
	}

	protected int toInt(String s) {
		try {
			// Trims first, so " 15 " gives 15; null, empty or non-integer text such as "1.5" gives
			// 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}

/**
 * Forwards read clicks to the panel; the write adapter does the same for write.
 */
class SequencerBasicPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
	SequencerBasicPanel<?> adaptee;

	SequencerBasicPanel_jBRead_actionAdapter(SequencerBasicPanel<?> adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBRead_actionPerformed(e);
	}
}

class SequencerBasicPanel_jBWrite_actionAdapter implements java.awt.event.ActionListener {
	SequencerBasicPanel<?> adaptee;

	SequencerBasicPanel_jBWrite_actionAdapter(SequencerBasicPanel<?> adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBWrite_actionPerformed(e);
	}
}
