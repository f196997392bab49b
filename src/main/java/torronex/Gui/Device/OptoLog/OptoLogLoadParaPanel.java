/*
 * Shows and edits the eight load parameter sets of an OptoLog device. A list of entries 01 to 08
 * sits on the left, and the right pane shows a LoadParaPanel for the selected load. Selecting an
 * entry builds a new LoadParaPanel and, if the stored parameters are not valid, starts a reader
 * for that load. The Read and Write buttons start a reader or writer through BasicReader with this
 * panel as listener, and the main panel stays disabled until dataChanged or writeError re-enables
 * it. getAllData exports all eight sets as delimited text or an Excel sheet, reading them all
 * first when any name is missing.
 */
package torronex.Gui.Device.OptoLog;

import torronex.Device.Common.BasicReader;
import torronex.Device.OptoLog.LoadPara;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.Reader.OptoLogLoadParaReader;
import torronex.Device.OptoLog.Reader.OptoLogSysParaReader;
import torronex.Device.OptoLog.Writer.OptoLogLogParaWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;

import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Registers with the device as change listener and passes itself as listener to every reader and
 * writer it starts; type, text, delemiter1, delemiter2, workbook and popUpMenu are inherited from
 * SaveValuesPanel.
 */
public class OptoLogLoadParaPanel extends SaveValuesPanel implements
		DataChangeListener, ErrorListener, WriteListener, ReceiveListener {

	private JInfoPanel infoPanel;

	static ResourceBundle res = ResourceBundle
			.getBundle("res.Gui.Device.OptoLog.Res");

	OptoLogDevice device = null;

	int toogle = 0;

	TitledBorder titledBorder1 = new TitledBorder("");

	JButton jBRead = new JButton();

	/**
	 * Set by dataChanged and cleared before a read, so jList_valueChanged can poll it to learn
	 * when the device has answered.
	 */
	public boolean isReceived = false;

	JButton jBWrite = new JButton();

	/**
	 * Stays null until the first list selection; save, readLoadPara and jBWrite_actionPerformed do
	 * nothing while it is null.
	 */
	LoadParaPanel loadParaPanel = null;

	int pause = 1;
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JSplitPane jSplitPane1 = new JSplitPane();
	JScrollPane jScrollPane1 = new JScrollPane();
	JList jList = new JList();
	JPanel jPInput = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	HashMap<Integer, LoadParaPanel> map = new HashMap<Integer, LoadParaPanel>();
	/**
	 * Set by the worker thread in getAllData and cleared by updateReady; the worker polls it every
	 * 300 ms.
	 */
	boolean readMode = false;

	public OptoLogLoadParaPanel(MainFrame frame, BasicMainPanel panel,
			OptoLogDevice device) {
		super(frame, panel, device);
		this.device = device;
	}

	public void initComponents() {
		try {
			titledBorder1.setTitle("Werte");
			titledBorder1.setTitleJustification(TitledBorder.CENTER);

			DefaultListModel model = new DefaultListModel();
			// List index n shows entry "0" + (n + 1), so index 0 reads "01:" followed by the
			// resource text and " 1"; initPanel maps index n back to load number n + 1.
			for (int i = 1; i < 9; i++) {
				model.add(i - 1, "0" + i + ":" + res.getString("verbraucher")
						+ " " + i);
			}
			jList.setModel(model);

			jbInit();

			initPopup();
			addPanelToList(this);

			// Listener im System anmelden
			device.addChangeListener(this);

		} catch (Exception e) {
			// A failure during setup is only printed, so the panel may show up partly built and
			// without the device listener.
			e.printStackTrace();
		}
	}

	public String getPanelName() {
		return res.getString("verbraucherdaten");
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		this.invalidate();
		jBRead.setBounds(new Rectangle(367, 2, 94, 23));
		jBRead.setText(res.getString("lesen"));
		jBRead.addActionListener(new OptoLogLoadParaPanel_jBRead_actionAdapter(
				this));
		jBWrite.setBounds(new Rectangle(238, 2, 92, 23));
		jBWrite.setText(res.getString("schreiben"));
		jBWrite.addActionListener(new OptoLogLoadParaPanel_jBWrite_actionAdapter(
				this));
		// With a null layout the buttons and the info panel keep the bounds set on them: buttons
		// at y 2, info panel at y 30 below them.
		jPanel1.setLayout(null);
		jPanel1.setPreferredSize(new Dimension(311, 120));
		jList.addListSelectionListener(new OptoLogLoadParaPanel_jList_listSelectionAdapter(
				this));
		jPInput.setPreferredSize(new Dimension(300, 300));
		jPInput.setLayout(borderLayout2);
		jSplitPane1.setDividerSize(1);
		this.add(jPanel1, BorderLayout.SOUTH);
		jSplitPane1.add(jScrollPane1, JSplitPane.LEFT);
		jSplitPane1.add(jPInput, JSplitPane.RIGHT);
		jScrollPane1.getViewport().add(jList);
		jPanel1.add(jBRead);
		jPanel1.add(jBWrite);
		jPanel1.add(getInfoPanel());
		jSplitPane1.setDividerLocation(120);
		this.add(jSplitPane1, BorderLayout.CENTER);

		jSplitPane1.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Only a press with the right mouse button shows the popup menu, at the press
				// position inside the split pane.
				if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
					popUpMenu.show((Component) e.getSource(), e.getX(), e
							.getY());
			}
		});
		this.validate();
	}

	/**
	 * Only clears the changed flag of the current load panel; the data itself is sent by the
	 * writer started in writeData.
	 */
	public void save() {
		if (loadParaPanel != null)
			loadParaPanel.setChanged(false);
	}

	// alle Daten laden
	public String getAllData() {
		// A null name on any of loads 1 to 8 means the sets have not all been read, so a full read
		// runs before the export.
		boolean read = false;
		for (int i = 1; i < 9; i++) {
			if (device.getLoadPara(i).getName() == null) {
				read = true;
				break;
			}
		}

		if (read) {
			// The worker starts LSReadAll and waits until readMode is cleared, then builds the
			// text when type is 1 or the Excel sheet when type is 2.
			Thread t = new Thread("EABoxReaderAllLS") {
				public void run() {
					readMode = true;
					LSReadAll read = new LSReadAll(OptoLogLoadParaPanel.this,
							device);
					read.start();

					while (readMode) {
						try {
							Thread.sleep(300);
						} catch (InterruptedException ie) {
						}
					}

					if (type == 1) {
						text = getLoadsString();
					} else if (type == 2) {
						getDataExcel();
					}
				}
			};
			t.start();
			// The calling thread polls every 100 ms until the worker ends, so getAllData returns
			// only after the full read and the export are done.
			while (t.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
				}
			}
		} else {
			if (type == 1) {
				text = getLoadsString();
			} else if (type == 2) {
				getDataExcel();
			}
		}
		// When type is 1 this holds the string built by getLoadsString; the Excel path adds a
		// sheet to the workbook and does not set text.
		return text;
	}

	// LS-Daten holen
	public String getLoadsString() {
		// Builds one header row and eight data rows of seven fields each; fields end with
		// delemiter1 and rows end with delemiter2, so with ";" and a newline the header reads
		// "Bezeichnung;Opt Lstg;Prio;Min Ein;Max Aus;Min Aus;Rückmeldung" plus the newline.
		String text = "";

		// Bezeichner
		text += "Bezeichnung" + delemiter1;

		// Verbrauchsdaten
		text += "Opt Lstg" + delemiter1;
		text += "Prio" + delemiter1;
		text += "Min Ein" + delemiter1;
		text += "Max Aus" + delemiter1;
		text += "Min Aus" + delemiter1;

		text += "Rückmeldung" + delemiter2;

		for (int i = 0; i < 8; i++) {
			LoadPara lp = device.getLoadPara(i + 1);

			// Basisdaten
			text += lp.getName() + delemiter1;
			text += lp.getConnectUnitValue() + delemiter1;
			text += lp.getPriority() + delemiter1;
			text += lp.getMinTurnOnTime() + delemiter1;
			text += lp.getMaxTurnOffTime() + delemiter1;
			text += lp.getMinTurnOffTime() + delemiter1;
			text += lp.getRecallNr() + delemiter2;
		}

		return text;
	}

	// Daten für Excel holen
	public void getDataExcel() {
		WritableSheet sheet = null;
		try {
			// The sheet is inserted at position 0 of the inherited workbook.
			sheet = workbook.createSheet(res.getString("verbraucherdaten"), 0);

			WritableFont wf = new WritableFont(WritableFont.ARIAL, 10,
					WritableFont.NO_BOLD);
			WritableCellFormat cf = new WritableCellFormat(wf);
			cf.setWrap(false);

			Label l = null;
			int row = 0;
			int col = 0;
			double d = 0;

			// Bezeichner
			l = new Label(col++, row, res.getString("parameter"), cf);
			sheet.addCell(l);
			l = new Label(col, row, res.getString("wert"), cf);
			sheet.addCell(l);

			col = 0;
			row = 0;

			// Bezeichner
			l = new Label(col++, row, "Bezeichnung", cf);
			sheet.addCell(l);

			// Verbrauchsdaten
			l = new Label(col++, row, "Opt Lstg", cf);
			sheet.addCell(l);
			l = new Label(col++, row, "Prio", cf);
			sheet.addCell(l);
			l = new Label(col++, row, "Min Ein", cf);
			sheet.addCell(l);
			l = new Label(col++, row, "Max Aus", cf);
			sheet.addCell(l);
			l = new Label(col++, row, "Min Aus", cf);
			sheet.addCell(l);
			l = new Label(col++, row, "Rückmeldung", cf);
			sheet.addCell(l);

			// Rows 1 to 8 hold loads 1 to 8 in the same seven columns as the header; numeric
			// values are written as text labels through string concatenation.
			for (int i = 0; i < 8; i++) {
				col = 0;
				row++;
				LoadPara lp = device.getLoadPara(i + 1);

				// Basisdaten
				l = new Label(col++, row, lp.getName(), cf);
				sheet.addCell(l);
				l = new Label(col++, row, "" + lp.getConnectUnitValue(), cf);
				sheet.addCell(l);
				l = new Label(col++, row, "" + lp.getPriority(), cf);
				sheet.addCell(l);
				l = new Label(col++, row, "" + lp.getMinTurnOnTime(), cf);
				sheet.addCell(l);
				l = new Label(col++, row, "" + lp.getMaxTurnOffTime(), cf);
				sheet.addCell(l);
				l = new Label(col++, row, "" + lp.getMinTurnOffTime(), cf);
				sheet.addCell(l);
				l = new Label(col++, row, "" + lp.getRecallNr(), cf);
				sheet.addCell(l);
			}
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

	// beendet den Lesemodus und aktualisiert die Anzeige
	public void updateReady() {
		// Clearing readMode releases the worker thread in getAllData; init and setActive then
		// refresh the view and re-enable the main panel.
		readMode = false;
		init();
		panel.setActive();
	}

	public void removeListener() {
		if (device != null) {
			device.removeChangeListener(this);
		}
	}

	// Bei Änderungen am System informiert
	public void dataChanged(Object source, int type) {
		// Any change notice ends the wait in jList_valueChanged, but the view is refreshed and the
		// main panel re-enabled only for types 32 and 9999.
		isReceived = true;
		if (type == 32) {
			init();
			panel.setActive();
		} else if (type == 9999) {
			init();
			panel.setActive();
		}
	}

	// **********************************************************************
	// ErrorListener

	public void writeError(Object source, int type, String text) {
		// Re-enabling the main panel here keeps a failed read or write from leaving the buttons
		// disabled.
		write(source, text);
		panel.setActive();
	}

	public void write(Object source, String text) {
		// Messages whose source is an IPortReader are not shown in the info panel.
		if (!(source instanceof IPortReader)) {
			infoPanel.write(text);
		}
	}

	// ******************************************************************
	// ReceiveListener

	public void receive(byte[] recChar) {
		try {
			// Only a null buffer is acted on, and it is reported through writeError, which also
			// re-enables the main panel; any other data is ignored here.
			if (recChar == null) {
				writeError(this, 0, "no data");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// ******************************************************************
	// aktiviert und deaktiviert verschiedene Elemente

	public void setInActive() {
		jBRead.setEnabled(false);
		jBWrite.setEnabled(false);
	}

	public void setActive() {
		jBRead.setEnabled(true);
		jBWrite.setEnabled(true);
	}

	public void jBRead_actionPerformed(ActionEvent e) {
		readLoadPara();
	}

	/**
	 * Does nothing until loadParaPanel exists, which is only after a list entry has been selected.
	 */
	public void readLoadPara() {
		if (loadParaPanel == null)
			return;
		// The reader is given the load number of the panel on display, and the main panel stays
		// disabled until a listener callback re-enables it.
		infoPanel.reset();
		OptoLogLoadParaReader reader = new OptoLogLoadParaReader(device,
				loadParaPanel.getLoadPara().getLoadNr());
		BasicReader.startReader(this, this, reader);
		panel.setInActive();
	}

	public void readSysPara() {
		// Unlike readLoadPara there is no guard, so it can run before any load is selected.
		OptoLogSysParaReader reader = new OptoLogSysParaReader(device);
		BasicReader.startReader(this, this, reader);
		panel.setInActive();
	}

	public void jBWrite_actionPerformed(ActionEvent e) {
		if (loadParaPanel == null)
			return;
		// The changed flag is set here and then cleared again by save inside writeData.
		loadParaPanel.setChanged(true);
		writeData(loadParaPanel.getLoadPara());
	}

	public void writeData(LoadPara data) {
		save();
		infoPanel.reset();
		// The writer gets only the device and the load number taken from data.
		OptoLogLogParaWriter writer = new OptoLogLogParaWriter(device, data
				.getLoadNr());
		BasicReader.startReader(this, this, writer);
		panel.setInActive();
	}

	public void jList_valueChanged(ListSelectionEvent e) {
		// Acts once the selection has settled (mouse release, keys, setSelectedIndex), so one
		// selection does the work once.
		if (!e.getValueIsAdjusting()) {
			// If reading is allowed and the pulse ratio is still 0, the system parameters are read
			// first, waiting at most ten rounds of 200 ms (count 0 to 9) for an answer.
			if (jBRead.isEnabled()
					&& device.getSysPara().getPulseRation() == 0) {
				isReceived = false;
				readSysPara();
				int count = 0;
				while (!isReceived && count++ < 10) {
					try {
						Thread.currentThread().sleep(200);
					} catch (InterruptedException ie) {
					}
				}
			}
			// Unsaved edits in the panel about to be replaced prompt the user; answering yes
			// writes that load before switching.
			if (loadParaPanel != null && loadParaPanel.hasChanged()) {
				int response = JOptionPane
						.showConfirmDialog(
								this,
								new String[] {
										loadParaPanel.getLoadPara().getName(),
										"Die Daten haben sich geändert!",
										"Jetzt speichern?" }, "Speichern?",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE);

				if (response == JOptionPane.YES_OPTION) {
					writeData(loadParaPanel.getLoadPara());
				}
			}
			// When the selection is cleared getSelectedIndex gives -1, and initPanel then asks the
			// device for load number 0.
			initPanel(jList.getSelectedIndex());
		}
	}

	public void initPanel(int index) {

		jPInput.invalidate();
		// The previous LoadParaPanel and its changed flag are dropped; each selection builds a new
		// one from the device's current data.
		jPInput.removeAll();

		LoadPara loadPara = device.getLoadPara(index + 1);
		loadParaPanel = new LoadParaPanel(loadPara);
		jPInput.add(loadParaPanel, BorderLayout.CENTER);

		jPInput.validate();
		// Parameters not yet valid trigger a read of this load right after it is shown.
		if (!loadPara.isValid()) {
			isReceived = false;
			readLoadPara();
		}
	}

	// Gibt das Info Panel zurück
	protected JInfoPanel getInfoPanel() {
		// Created on first call; jbInit calls this, so infoPanel exists before the read and write
		// methods use it.
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
			infoPanel.setBounds(0, 30, 500, 80);
		}
		return infoPanel;
	}

}

/**
 * Forwards Read button clicks to jBRead_actionPerformed on the panel it was built with.
 */
class OptoLogLoadParaPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
	OptoLogLoadParaPanel adaptee;

	OptoLogLoadParaPanel_jBRead_actionAdapter(OptoLogLoadParaPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBRead_actionPerformed(e);
	}
}

/**
 * Forwards Write button clicks to jBWrite_actionPerformed.
 */
class OptoLogLoadParaPanel_jBWrite_actionAdapter implements java.awt.event.ActionListener {
	OptoLogLoadParaPanel adaptee;

	OptoLogLoadParaPanel_jBWrite_actionAdapter(OptoLogLoadParaPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBWrite_actionPerformed(e);
	}
}

/**
 * Forwards every list selection event, adjusting or not, to jList_valueChanged, which skips the
 * adjusting ones.
 */
class OptoLogLoadParaPanel_jList_listSelectionAdapter implements javax.swing.event.ListSelectionListener {
	OptoLogLoadParaPanel adaptee;

	OptoLogLoadParaPanel_jList_listSelectionAdapter(OptoLogLoadParaPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void valueChanged(ListSelectionEvent e) {
		adaptee.jList_valueChanged(e);
	}
}
