package torronex.Gui.Device.EHZ;

import torronex.Device.Common.BasicReader;
import torronex.Device.EHZ.EHZDevice;
import torronex.Device.EHZ.EHZVLReader;
import torronex.Device.EHZ.VLData;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Current values: "Lesen" waits for the next data the meter pushes and lists its values
 * (change 11).
 */
public class EHZVLPanel extends DeviceSubPanel implements ErrorListener, WriteListener, DataChangeListener {

	private static final long serialVersionUID = 1L;

	private JInfoPanel infoPanel;
	EHZDevice device = null;
	JButton jBRead = new JButton();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTextArea jTAValues = new JTextArea();

	public EHZVLPanel(MainFrame frame, BasicMainPanel panel, EHZDevice device) {
		super(frame, panel, device);
		this.device = device;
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
		if (type == 11) {
			StringBuilder sb = new StringBuilder();
			for (VLData d : device.vlData()) {
				sb.append(d.getChannelNr() + "  " + d.getObis() + "  " + d.getText()).append("\n");
			}
			jTAValues.setText(sb.toString());
			jBRead.setEnabled(true);
		}
	}

	public void writeError(Object source, int type, String text) {
		write(this, type + " " + text);
	}

	public void write(Object source, String s) {
		try {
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
		BasicReader.startReader(this, this, new EHZVLReader(device));
	}

	protected JInfoPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
			infoPanel.setBounds(10, 336, 557, 110);
		}
		return infoPanel;
	}
}

class EHZVLPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
	private EHZVLPanel adaptee;

	EHZVLPanel_jBRead_actionAdapter(EHZVLPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jBRead_actionPerformed(e);
	}
}
