/*
 * Lays out a read button, a job button, a one-line log field and an info area at fixed positions.
 * Reading disables the main panel and starts a PWMBoxLogReader with this panel as its listeners.
 * The reader's text goes to the info area, and the device's change notice fills the log field and
 * enables the main panel again. The job button opens a separate PWMJobFrame. initComponents
 * registers the change listener and removeListener takes it away, so they are called in pairs.
 */
package torronex.Gui.Device.PWMBox;

import torronex.Device.Common.BasicReader;
import torronex.Device.PWMBox.PWMBoxDevice;
import torronex.Device.PWMBox.PWMBoxLogReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.PWMBox.PWMJob.PWMJobFrame;
import torronex.Gui.MainFrame;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Reads one log line of the PWM box and opens the logging job window.
 */
public class PWMBoxLogPanel extends DeviceSubPanel implements WriteListener, ErrorListener, DataChangeListener
{
	private static final long serialVersionUID = 1L;

	PWMBoxDevice device = null;
	JButton jBRead = new JButton();
	JButton jBJob = new JButton();
	JTextField jTFLog = new JTextField();
	JTextArea jTAInfo = new JTextArea();
	JScrollPane jScrollPane1 = new JScrollPane();

	public PWMBoxLogPanel(MainFrame frame, BasicMainPanel panel, PWMBoxDevice device)
	{
		super(frame, panel, device);
		this.device = device;
	}

	public String getPanelName()
	{
		return "Log";
	}

	public void initComponents()
	{
		// With a null layout every component shows only with the bounds set below.
		this.setLayout(null);
		jBRead.setText("lesen");
		jBRead.setBounds(new Rectangle(10, 10, 100, 22));
		jBRead.addActionListener(new PWMBoxLogPanel_jBRead_actionAdapter(this));
		jBJob.setText("PWM-Job");
		jBJob.setBounds(new Rectangle(120, 10, 100, 22));
		jBJob.addActionListener(new PWMBoxLogPanel_jBJob_actionAdapter(this));
		jTFLog.setEditable(false);
		jTFLog.setBounds(new Rectangle(10, 40, 480, 20));
		jScrollPane1.setBounds(new Rectangle(10, 70, 480, 150));
		jScrollPane1.getViewport().add(jTAInfo);
		this.add(jBRead, null);
		this.add(jBJob, null);
		this.add(jTFLog, null);
		this.add(jScrollPane1, null);
		device.addChangeListener(this);
	}

	public void removeListener()
	{
		device.removeChangeListener(this);
	}

	public void setActive()
	{
		// Only the read button follows the active state; the job button stays enabled.
		jBRead.setEnabled(true);
	}

	public void setInActive()
	{
		jBRead.setEnabled(false);
	}

	public void jBRead_actionPerformed(ActionEvent e)
	{
		panel.setInActive();
		// This panel is passed as both listener arguments, and the main panel stays disabled until
		// dataChanged arrives.
		BasicReader.startReader(this, this, new PWMBoxLogReader(device));
	}

	public void jBJob_actionPerformed(ActionEvent e)
	{
		// Each click opens a new, separate job window.
		PWMJobFrame f = new PWMJobFrame();
		f.setVisible(true);
	}

	public void dataChanged(Object source, int type)
	{
		// Only CHANGE_LOG updates the log field, but every change notice enables the main panel
		// again.
		if (type == PWMBoxDevice.CHANGE_LOG)
		{
			jTFLog.setText(device.getLogData());
		}
		panel.setActive();
	}

	public void write(Object source, String s)
	{
		// Text is appended as given, so any line break must come with it.
		jTAInfo.append(s);
	}

	public void writeError(Object source, int type, String text)
	{
		// Errors are only appended to the info area; the main panel is enabled again only by
		// dataChanged.
		jTAInfo.append(text);
	}
}

/**
 * Forwards clicks of the read button to jBRead_actionPerformed.
 */
class PWMBoxLogPanel_jBRead_actionAdapter implements java.awt.event.ActionListener
{
	private PWMBoxLogPanel adaptee;

	PWMBoxLogPanel_jBRead_actionAdapter(PWMBoxLogPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBRead_actionPerformed(e);
	}
}

/**
 * Forwards clicks of the job button to jBJob_actionPerformed.
 */
class PWMBoxLogPanel_jBJob_actionAdapter implements java.awt.event.ActionListener
{
	private PWMBoxLogPanel adaptee;

	PWMBoxLogPanel_jBJob_actionAdapter(PWMBoxLogPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBJob_actionPerformed(e);
	}
}
