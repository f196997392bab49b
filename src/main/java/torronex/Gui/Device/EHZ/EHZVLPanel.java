/*
 * Current-values tab that gets both its text and its reader from suppliers, so other devices can
 * reuse it. A click starts a new reader from the reader supplier. Change 11 from the device then
 * fills the text area from the values supplier and enables the button. The layout is absolute, so
 * every component has fixed pixel bounds. Unlike the other tabs it does not implement
 * ReadyListener, and it never disables the main panel.
 */
package torronex.Gui.Device.EHZ;

import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Device.EHZ.EHZDevice;
import torronex.Device.EHZ.EHZVLReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Current values: "Lesen" waits for the next data the meter pushes and lists its values
 * (change 11). SMLInputPanel shows an SML meter with it too.
 */
public class EHZVLPanel extends DeviceSubPanel implements ErrorListener, WriteListener, DataChangeListener {

	private static final long serialVersionUID = 1L;

	private JInfoPanel infoPanel;
	BasicDevice device = null;
	/**
	 * Called on every change 11 to build the full text shown.
	 */
	Supplier<String> values;
	/**
	 * Called once per click, so each read gets a new reader.
	 */
	Supplier<BasicReader> reader;
	JButton jBRead = new JButton();
	JScrollPane jScrollPane1 = new JScrollPane();
	public JTextArea jTAValues = new JTextArea();

	public EHZVLPanel(MainFrame frame, BasicMainPanel panel, EHZDevice device) {
		// Each entry of vlData becomes one line holding the channel number, OBIS code and text,
		// separated by two spaces and ending in a newline.
		this(frame, panel, device,
				() -> device.vlData().stream()
						.map(d -> d.getChannelNr() + "  " + d.getObis() + "  " + d.getText() + "\n")
						.collect(Collectors.joining()),
				() -> new EHZVLReader(device));
	}

	/** values: the text of the values the device has after change 11; reader: the read of "Lesen". */
	public EHZVLPanel(MainFrame frame, BasicMainPanel panel, BasicDevice device, Supplier<String> values,
			Supplier<BasicReader> reader) {
		super(frame, panel, device);
		this.device = device;
		this.values = values;
		this.reader = reader;
	}

	public void initComponents() {
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		device.addChangeListener(this);
	}

	public String getPanelName() {
		return "Aktuelle Werte";
	}

	public void removeListener() {
		if (device != null)
			device.removeChangeListener(this);
	}

	public void dataChanged(Object source, int type) {
		// Only change 11 is handled, and the text area is replaced, not appended to.
		if (type == 11) {
			jTAValues.setText(values.get());
			jBRead.setEnabled(true);
		}
	}

	public void writeError(Object source, int type, String text) {
		// Errors are shown as the type, a space and the text.
		write(this, type + " " + text);
	}

	public void write(Object source, String s) {
		try {
			// Messages from every source are shown, port readers included, and a failure is only
			// printed.
			getInfoPanel().write(s);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setInActive() {
		jBRead.setEnabled(false);
	}

	public void setActive() {
		jBRead.setEnabled(true);
	}

	private void jbInit() throws Exception {
		// No layout manager is used, so the bounds set below place the button, the text area and
		// the info panel.
		this.setLayout(null);
		jBRead.setBounds(new Rectangle(8, 6, 121, 19));
		jBRead.setText("Lesen");
		jBRead.addActionListener(new EHZVLPanel_jBRead_actionAdapter(this));
		jTAValues.setEditable(false);
		jScrollPane1.setBounds(new Rectangle(8, 35, 559, 282));
		jScrollPane1.getViewport().add(jTAValues);
		this.add(jBRead, null);
		this.add(jScrollPane1, null);
		this.add(getInfoPanel());
	}

	public void jBRead_actionPerformed(ActionEvent e) {
		// This panel is passed for both listener arguments, and the button is not disabled here.
		BasicReader.startReader(this, this, reader.get());
	}

	protected JInfoPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
			// The bounds are set here because the panel has no layout manager.
			infoPanel.setBounds(10, 336, 557, 110);
		}
		return infoPanel;
	}
}

/**
 * Forwards clicks on the read button to the panel.
 */
class EHZVLPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
	private EHZVLPanel adaptee;

	EHZVLPanel_jBRead_actionAdapter(EHZVLPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jBRead_actionPerformed(e);
	}
}
