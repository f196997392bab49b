/*
 * Edits the GSM modem box's AT command strings, bit rate and on/off waiting times and writes them
 * to the box. initComponents builds the form, fills it from the device with init and registers the
 * panel as change listener. The write button copies the fields into the device with save, starts a
 * DeviceWriter in the background and switches the main panel inactive. Messages from the writer go
 * to the info panel. dataChanged from that writer, or writeError, switches the main panel active
 * again.
 */
package torronex.Gui.Device.GSMModem;

import torronex.Device.Common.BasicReader;
import torronex.Device.GSMModem.DeviceWriter;
import torronex.Device.GSMModem.GSMModemDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Main;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * "Einstellungen" tab of a GSM modem box: the three AT command strings, the bit rate and the
 * on/off waiting times, written to the box with DeviceWriter.
 */
public class GSMModemPanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener
{
	private static final long serialVersionUID = 1L;

	GSMModemDevice device = null;
	JInfoPanel infoPanel = null;
	JPanel jPanelValues = new JPanel();
	MyTextField jTFAt1 = new MyTextField();
	MyTextField jTFAt2 = new MyTextField();
	MyTextField jTFAt3 = new MyTextField();
	MyTextField jTFBitRate = new MyTextField();
	MyTextField jTFOnSec = new MyTextField();
	MyTextField jTFOnMin = new MyTextField();
	MyTextField jTFOffMin = new MyTextField();
	MyTextField jTFOffStd = new MyTextField();
	JButton jBWrite = new JButton("Schreiben");
	/**
	 * The latest writer started; dataChanged compares the event source with it to recognise the
	 * end of its own write.
	 */
	DeviceWriter writer = null;

	public GSMModemPanel(MainFrame frame, BasicMainPanel panel, GSMModemDevice device)
	{
		super(frame, panel, device);
		this.device = device;
	}

	public String getPanelName()
	{
		return "Einstellungen";
	}

	/**
	 * The listener is registered even if building the form fails; removeListener undoes the
	 * registration.
	 */
	public void initComponents()
	{
		try
		{
			jbInit();
			init();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		device.addChangeListener(this);
	}

	private void jbInit() throws Exception
	{
		this.setLayout(new BorderLayout());
		jPanelValues.setLayout(new GridBagLayout());
		addRow(0, "AT-Befehl 1", jTFAt1);
		addRow(1, "AT-Befehl 2", jTFAt2);
		addRow(2, "AT-Befehl 3", jTFAt3);
		addRow(3, "Bitrate", jTFBitRate);
		addRow(4, "Einschalten nach (Sek.)", jTFOnSec);
		addRow(5, "Einschalten nach (Min.)", jTFOnMin);
		addRow(6, "Ausschalten nach (Min.)", jTFOffMin);
		addRow(7, "Ausschalten nach (Std.)", jTFOffStd);
		// The button goes in the value column of the row after the eight fields.
		jPanelValues.add(jBWrite, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 4, 6, 4), 0, 0));
		jBWrite.addActionListener(new GSMModemPanel_jBWrite_actionAdapter(this));
		this.add(jPanelValues, BorderLayout.NORTH);
		// The info panel fills the space under the form and receives the writer's messages.
		this.add(getInfoPanel(), BorderLayout.CENTER);
	}

	/**
	 * Label in column 0 without stretch, field in column 1 with weight 1.0 and horizontal fill, so
	 * the fields widen with the panel.
	 */
	private void addRow(int row, String text, MyTextField field)
	{
		jPanelValues.add(new JLabel(text), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0));
		jPanelValues.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
	}

	/**
	 * In this class init runs only from initComponents, so after a write the fields keep what the
	 * user typed.
	 */
	public void init()
	{
		jTFAt1.setText(device.getAtBefehle1());
		jTFAt2.setText(device.getAtBefehle2());
		jTFAt3.setText(device.getAtBefehle3());
		jTFBitRate.setText(device.getBitRate() + "");
		jTFOnSec.setText(device.getWait_ON_SEC() + "");
		jTFOnMin.setText(device.getWait_ON_MIN() + "");
		jTFOffMin.setText(device.getWait_OFF_MIN() + "");
		jTFOffStd.setText(device.getWait_OFF_STD() + "");
	}

	/** Takes the fields into the device; a field that is no number keeps the device's value. */
	public void save()
	{
		device.setAtBefehle1(jTFAt1.getText().trim());
		device.setAtBefehle2(jTFAt2.getText().trim());
		device.setAtBefehle3(jTFAt3.getText().trim());
		// Example: " 9600 " is stored as 9600, while "" or "96k" keeps the device's current bit
		// rate.
		device.setBitRate(number(jTFBitRate, device.getBitRate()));
		device.setWait_ON_SEC(number(jTFOnSec, device.getWait_ON_SEC()));
		device.setWait_ON_MIN(number(jTFOnMin, device.getWait_ON_MIN()));
		device.setWait_OFF_MIN(number(jTFOffMin, device.getWait_OFF_MIN()));
		device.setWait_OFF_STD(number(jTFOffStd, device.getWait_OFF_STD()));
	}

	/**
	 * Parses the trimmed text as a decimal int; any NumberFormatException, including one for a
	 * value beyond the int range, returns def.
	 */
	static int number(MyTextField f, int def)
	{
		try
		{
			return Integer.parseInt(f.getText().trim());
		}
		catch(NumberFormatException e)
		{
			return def;
		}
	}

	public void dataChanged(Object source, int type)
	{
		// Only an event from the writer started by the button re-enables the main panel; other
		// sources are ignored here.
		if(source == writer) panel.setActive();
	}

	public void write(Object source, String text)
	{
		// Text from port readers is dropped, keeping raw port traffic out of the info panel.
		if(!(source instanceof IPortReader)) getInfoPanel().write(text);
	}

	public void writeError(Object source, int type, String text)
	{
		// An error ends the write, so the text is shown and the main panel is enabled again.
		write(source, text);
		panel.setActive();
	}

	public void removeListener()
	{
		if(device != null) device.removeChangeListener(this);
	}

	public void setActive()
	{
		// The write button follows Main.canWrite, so it stays disabled while that returns false,
		// even when the panel is active.
		jBWrite.setEnabled(Main.canWrite());
	}

	public void setInActive()
	{
		jBWrite.setEnabled(false);
	}

	public void jBWrite_actionPerformed(ActionEvent e)
	{
		// Fields go into the device before the writer is created from it, and the info panel is
		// cleared so it shows only this write's messages.
		save();
		getInfoPanel().reset();
		writer = new DeviceWriter(device);
		BasicReader.startReader(this, this, writer);
		// The main panel stays inactive until dataChanged or writeError sees the writer finish.
		panel.setInActive();
	}

	/**
	 * Created on first use, so jbInit and the listener callbacks share one info panel.
	 */
	protected JInfoPanel getInfoPanel()
	{
		if(infoPanel == null) infoPanel = JInfoPanel.create();
		return infoPanel;
	}
}

/**
 * Forwards the write button's click to the panel.
 */
class GSMModemPanel_jBWrite_actionAdapter implements ActionListener
{
	private GSMModemPanel adaptee;

	GSMModemPanel_jBWrite_actionAdapter(GSMModemPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBWrite_actionPerformed(e);
	}
}
