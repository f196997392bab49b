package torronex.Gui.Device.AD44;

import torronex.Device.Common.BasicReader;
import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.LPConfig;
import torronex.Device.AD44.Reader.AD44LPConfigReader;
import torronex.Device.AD44.Reader.AD44LPReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.SaveableJTable;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.table.AbstractTableModel;

/**
 * "Lastgang" tab of an AD44: reads the load profile of a range (after the memory
 * configuration) and shows the momentary values the memory holds.
 */
public class AD44LPPanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener,
		ReadyListener {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.AD44.Res");
	static final String DATE_PATTERN = "dd.MM.yyyy HH:mm";

	AD44Device device = null;
	JInfoPanel infoPanel = null;
	JTabbedPane jTabbedPane = new JTabbedPane();
	JPanel jPanelButtons = new JPanel();
	JButton jBRead = new JButton();
	MyTextField jTFFrom = new MyTextField();
	MyTextField jTFTill = new MyTextField();
	ArrayList<AbstractTableModel> models = new ArrayList<AbstractTableModel>();

	public AD44LPPanel() {
		super();
	}

	public AD44LPPanel(MainFrame frame, BasicMainPanel panel, AD44Device device) {
		super(frame, panel, device);
		this.device = device;
	}

	public String getPanelName() {
		return res.getString("lastgang");
	}

	public void initComponents() {
		try {
			jbInit();
			long now = System.currentTimeMillis();
			jTFFrom.setText(new SimpleDateFormat(DATE_PATTERN).format(now - 86400000L));
			jTFTill.setText(new SimpleDateFormat(DATE_PATTERN).format(now));
			reloadTabPanel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		device.addChangeListener(this);
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		jBRead.setText(res.getString("lesen"));
		jBRead.addActionListener(new AD44LPPanel_jBRead_actionAdapter(this));
		jTFFrom.setColumns(12);
		jTFTill.setColumns(12);
		jPanelButtons.setLayout(new FlowLayout(FlowLayout.LEFT));
		jPanelButtons.add(new JLabel(res.getString("von")));
		jPanelButtons.add(jTFFrom);
		jPanelButtons.add(new JLabel(res.getString("bis")));
		jPanelButtons.add(jTFTill);
		jPanelButtons.add(jBRead);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jTabbedPane, getInfoPanel());
		split.setResizeWeight(0.8);
		this.add(jPanelButtons, BorderLayout.NORTH);
		this.add(split, BorderLayout.CENTER);
	}

	/**
	 * One table per kind of value of the memory configuration, and the events.
	 */
	public void reloadTabPanel() {
		jTabbedPane.removeAll();
		models.clear();
		LPConfig c = device.getLPConfig();
		if (c.isMomentan()) addTable(new LPTableModel(device, LPTableModel.TYPE_MOMENTAN), "Momentan");
		validate();
	}

	void addTable(AbstractTableModel model, String title) {
		SaveableJTable table = new SaveableJTable(true);
		table.setModel(model);
		JScrollPane scrollPane = new JScrollPane(table);
		jTabbedPane.add(scrollPane, title);
		models.add(model);
	}

	public void dataChanged(Object source, int type) {
		if (type == 1305) {
			for (AbstractTableModel m : models) {
				m.fireTableDataChanged();
			}
		} else if (type == 317) {
			reloadTabPanel();
		}
	}

	public void isReady(Object source) throws Exception {
		panel.setActive();
	}

	public void write(Object source, String text) {
		if (!(source instanceof IPortReader)) getInfoPanel().write(text);
	}

	public void writeError(Object source, int type, String text) {
		write(source, text);
	}

	public void removeListener() {
		if (device != null) device.removeChangeListener(this);
	}

	public void setActive() {
		jBRead.setEnabled(true);
	}

	public void setInActive() {
		jBRead.setEnabled(false);
	}

	/**
	 * Reads the memory configuration, then the load profile of the range.
	 */
	public void jBRead_actionPerformed(ActionEvent e) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(DATE_PATTERN);
			long from = f.parse(jTFFrom.getText().trim()).getTime();
			long till = f.parse(jTFTill.getText().trim()).getTime();
			getInfoPanel().reset();
			ArrayList<BasicReader> list = new ArrayList<BasicReader>();
			list.add(new AD44LPConfigReader(device));
			list.add(new AD44LPReader(device, from, till));
			BasicReader.startReader(this, this, this, list);
			panel.setInActive();
		} catch (Exception ex) {
			write(this, DATE_PATTERN + ": " + ex.getMessage() + "\r\n");
		}
	}

	protected JInfoPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
		}
		return infoPanel;
	}
}

class AD44LPPanel_jBRead_actionAdapter implements ActionListener {
	private AD44LPPanel adaptee;

	AD44LPPanel_jBRead_actionAdapter(AD44LPPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBRead_actionPerformed(e);
	}
}
