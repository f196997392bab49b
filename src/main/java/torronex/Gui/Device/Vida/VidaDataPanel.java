/*
 * Edits a VidaDevice's password and shows its clock and gateway. Each of the three buttons builds
 * one reader or writer and hands it to start. start stores the password on the device, disables
 * the main panel and runs the reader with this panel receiving its text and errors. The main panel
 * comes back when the reader ends, or earlier on any data change except a login notice.
 * dataChanged also shows the time or gateway the device reports, and removeListener undoes the
 * registration made in initComponents.
 */
package torronex.Gui.Device.Vida;

import torronex.Device.Common.BasicReader;
import torronex.Device.Vida.Reader.VidaDateReader;
import torronex.Device.Vida.Reader.VidaGatewayReader;
import torronex.Device.Vida.VidaDevice;
import torronex.Device.Vida.Writer.VidaDateWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Password, clock (read, set to the PC time) and gateway of a Vida122.
 */
public class VidaDataPanel extends DeviceSubPanel implements WriteListener, ErrorListener, DataChangeListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * The same object as the one passed to the base class, kept here with its Vida type.
	 */
	VidaDevice device = null;
	JLabel jLPassword = new JLabel();
	JTextField jTFPassword = new JTextField();
	JLabel jLTime = new JLabel();
	JTextField jTFTime = new JTextField();
	JButton jBReadTime = new JButton();
	JButton jBWriteTime = new JButton();
	JLabel jLGateway = new JLabel();
	JTextField jTFGateway = new JTextField();
	JButton jBReadGateway = new JButton();
	JTextArea jTAInfo = new JTextArea();
	JScrollPane jScrollPane1 = new JScrollPane();

	public VidaDataPanel(MainFrame frame, BasicMainPanel panel, VidaDevice device)
	{
		super(frame, panel, device);
		this.device = device;
	}

	public String getPanelName()
	{
		return "Daten";
	}

	public void initComponents()
	{
		this.setLayout(null);
		jLPassword.setText("Passwort");
		jLPassword.setBounds(new Rectangle(10, 10, 100, 20));
		jTFPassword.setBounds(new Rectangle(110, 10, 150, 20));
		jLTime.setText("Uhrzeit");
		jLTime.setBounds(new Rectangle(10, 40, 100, 20));
		// Read-only: the time changes only through a CHANGE_TIME notice.
		jTFTime.setEditable(false);
		jTFTime.setBounds(new Rectangle(110, 40, 150, 20));
		jBReadTime.setText("lesen");
		jBReadTime.setBounds(new Rectangle(270, 40, 100, 20));
		jBReadTime.addActionListener(new VidaDataPanel_jBReadTime_actionAdapter(this));
		jBWriteTime.setText("stellen");
		jBWriteTime.setBounds(new Rectangle(380, 40, 100, 20));
		jBWriteTime.addActionListener(new VidaDataPanel_jBWriteTime_actionAdapter(this));
		jLGateway.setText("Gateway");
		jLGateway.setBounds(new Rectangle(10, 70, 100, 20));
		// Read-only: the gateway changes only through a CHANGE_GATEWAY notice.
		jTFGateway.setEditable(false);
		jTFGateway.setBounds(new Rectangle(110, 70, 150, 20));
		jBReadGateway.setText("lesen");
		jBReadGateway.setBounds(new Rectangle(270, 70, 100, 20));
		jBReadGateway.addActionListener(new VidaDataPanel_jBReadGateway_actionAdapter(this));
		jScrollPane1.setBounds(new Rectangle(10, 100, 470, 150));
		jScrollPane1.getViewport().add(jTAInfo);
		this.add(jLPassword, null);
		this.add(jTFPassword, null);
		this.add(jLTime, null);
		this.add(jTFTime, null);
		this.add(jBReadTime, null);
		this.add(jBWriteTime, null);
		this.add(jLGateway, null);
		this.add(jTFGateway, null);
		this.add(jBReadGateway, null);
		this.add(jScrollPane1, null);
		// The listener is registered after the components exist, so dataChanged always finds its
		// fields.
		device.addChangeListener(this);
		// Only the password is filled from the device; time and gateway stay empty until a reader
		// reports them.
		init();
	}

	public void init()
	{
		jTFPassword.setText(device.getPassword() == null ? "" : device.getPassword());
	}

	public void save()
	{
		// Stored untrimmed, so leading or trailing spaces become part of the password.
		device.setPassword(jTFPassword.getText());
	}

	public void removeListener()
	{
		device.removeChangeListener(this);
	}

	/**
	 * Each button is enabled and disabled as a group, so none can start a second reader while one
	 * runs.
	 */
	public void setActive()
	{
		jBReadTime.setEnabled(true);
		jBWriteTime.setEnabled(true);
		jBReadGateway.setEnabled(true);
	}

	public void setInActive()
	{
		jBReadTime.setEnabled(false);
		jBWriteTime.setEnabled(false);
		jBReadGateway.setEnabled(false);
	}

	/**
	 * The reader object is built by the caller, and save then writes the typed password to the
	 * device before the reader starts.
	 */
	void start(BasicReader reader)
	{
		save();
		panel.setInActive();
		// the clock write reports no change: the tab comes back when the reader has ended
		BasicReader.startReader(this, this, source -> panel.setActive(), reader);
	}

	/**
	 * Each handler differs only in the reader or writer it passes to start.
	 */
	public void jBReadTime_actionPerformed(ActionEvent e)
	{
		start(new VidaDateReader(device));
	}

	public void jBWriteTime_actionPerformed(ActionEvent e)
	{
		start(new VidaDateWriter(device));
	}

	public void jBReadGateway_actionPerformed(ActionEvent e)
	{
		start(new VidaGatewayReader(device));
	}

	public void dataChanged(Object source, int type)
	{
		// The time is shown as day.month.year hour:minute:second, for example "05.03.2021
		// 14:07:09".
		if (type == VidaDevice.CHANGE_TIME)
		{
			jTFTime.setText(Toolbox.getTimeString("dd.MM.yyyy HH:mm:ss", device.getTime()));
		}
		else if (type == VidaDevice.CHANGE_GATEWAY)
		{
			// The gateway text is shown exactly as the device object holds it.
			jTFGateway.setText(device.getGateWay());
		}
		// A login notice arrives while the reader is still running, so only the other notice types
		// re-enable the main panel.
		if (type != VidaDevice.CHANGE_LOGIN)
		{
			panel.setActive();
		}
	}

	/**
	 * Reader output and errors all go to the same text area, in the order they arrive.
	 */
	public void write(Object source, String s)
	{
		jTAInfo.append(s);
	}

	public void writeError(Object source, int type, String text)
	{
		jTAInfo.append(text);
	}
}

/**
 * The three adapter classes below forward one button each to its handler on the panel.
 */
class VidaDataPanel_jBReadTime_actionAdapter implements java.awt.event.ActionListener
{
	private VidaDataPanel adaptee;

	VidaDataPanel_jBReadTime_actionAdapter(VidaDataPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBReadTime_actionPerformed(e);
	}
}

class VidaDataPanel_jBWriteTime_actionAdapter implements java.awt.event.ActionListener
{
	private VidaDataPanel adaptee;

	VidaDataPanel_jBWriteTime_actionAdapter(VidaDataPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBWriteTime_actionPerformed(e);
	}
}

class VidaDataPanel_jBReadGateway_actionAdapter implements java.awt.event.ActionListener
{
	private VidaDataPanel adaptee;

	VidaDataPanel_jBReadGateway_actionAdapter(VidaDataPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBReadGateway_actionPerformed(e);
	}
}
