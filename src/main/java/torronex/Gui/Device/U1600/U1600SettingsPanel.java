/*
 * Edits a U1600Device: net address, channel range, two time flags, channel names and a command
 * job. initComponents lays out the fields, registers the panel as a change listener and fills the
 * fields through init. save writes every field back and creates, changes or removes the daily
 * special job stored under key 1. The run button saves, then starts a U1600CommandJob. That job
 * reports through write and writeError into the info area, and a CHANGE_COMMAND notice re-enables
 * the main panel. removeListener undoes the registration made in initComponents.
 */
package torronex.Gui.Device.U1600;

import torronex.Device.U1600.ChannelName;
import torronex.Device.U1600.U1600Device;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;
import torronex.job.Special.SpecialJob;
import torronex.job.Special.SpecialJobMain;
import torronex.job.Special.U1600CommandJob;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Settings of a U1600 logger: net address, channels and their names, the command job (command,
 * folder, daily start) and a button that runs the command now.
 */
public class U1600SettingsPanel extends DeviceSubPanel implements WriteListener, ErrorListener, DataChangeListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all instances and loaded once, so a language switch after loading does not change
	 * these texts.
	 */
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.U1600.Res");

	U1600Device device = null;
	JLabel jLNetAddress = new JLabel();
	JTextField jTFNetAddress = new JTextField();
	JLabel jLChannel = new JLabel();
	JTextField jTFFromChannel = new JTextField();
	JTextField jTFTillChannel = new JTextField();
	JCheckBox jCBDST = new JCheckBox();
	JCheckBox jCBCheck15Min = new JCheckBox();
	JLabel jLNames = new JLabel();
	JTextArea jTANames = new JTextArea();
	JScrollPane jScrollPane1 = new JScrollPane();
	JLabel jLCommand = new JLabel();
	JTextField jTFCommand = new JTextField();
	JLabel jLCommandFolder = new JLabel();
	JTextField jTFCommandFolder = new JTextField();
	JCheckBox jCBJob = new JCheckBox();
	JTextField jTFJobTime = new JTextField();
	JButton jBCommand = new JButton();
	JTextArea jTAInfo = new JTextArea();
	JScrollPane jScrollPane2 = new JScrollPane();

	public U1600SettingsPanel(MainFrame frame, BasicMainPanel panel, U1600Device device)
	{
		super(frame, panel, device);
		this.device = device;
	}

	public String getPanelName()
	{
		return res.getString("einstellungen");
	}

	public void initComponents()
	{
		// The order matters: the fields exist before the listener can touch them, and init fills
		// them last. Any exception is only printed, which leaves a partly built panel.
		try
		{
			jbInit();
			device.addChangeListener(this);
			init();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		// With no layout manager, every component needs the explicit bounds set below.
		this.setLayout(null);
		jLNetAddress.setText(res.getString("netzadresse"));
		jLNetAddress.setBounds(new Rectangle(10, 10, 140, 20));
		jTFNetAddress.setBounds(new Rectangle(150, 10, 60, 20));
		jLChannel.setText(res.getString("kanaele"));
		jLChannel.setBounds(new Rectangle(10, 35, 140, 20));
		jTFFromChannel.setBounds(new Rectangle(150, 35, 40, 20));
		jTFTillChannel.setBounds(new Rectangle(195, 35, 40, 20));
		jCBDST.setText(res.getString("sommerzeit"));
		jCBDST.setBounds(new Rectangle(10, 60, 200, 20));
		jCBCheck15Min.setText(res.getString("viertelstunde"));
		jCBCheck15Min.setBounds(new Rectangle(220, 60, 250, 20));
		jLNames.setText(res.getString("kanalnamen"));
		jLNames.setBounds(new Rectangle(10, 85, 300, 20));
		jScrollPane1.setBounds(new Rectangle(10, 105, 300, 120));
		jScrollPane1.getViewport().add(jTANames);
		jLCommand.setText(res.getString("befehl"));
		jLCommand.setBounds(new Rectangle(10, 235, 140, 20));
		jTFCommand.setBounds(new Rectangle(150, 235, 160, 20));
		jLCommandFolder.setText(res.getString("befehlordner"));
		jLCommandFolder.setBounds(new Rectangle(10, 260, 140, 20));
		jTFCommandFolder.setBounds(new Rectangle(150, 260, 300, 20));
		jCBJob.setText(res.getString("taeglich"));
		jCBJob.setBounds(new Rectangle(10, 285, 200, 20));
		jTFJobTime.setBounds(new Rectangle(220, 285, 60, 20));
		jBCommand.setText(res.getString("ausfuehren"));
		jBCommand.setBounds(new Rectangle(320, 235, 130, 20));
		// The adapter class at the end of this file forwards the click to
		// jBCommand_actionPerformed.
		jBCommand.addActionListener(new U1600SettingsPanel_jBCommand_actionAdapter(this));
		jScrollPane2.setBounds(new Rectangle(10, 315, 440, 120));
		jScrollPane2.getViewport().add(jTAInfo);
		this.add(jLNetAddress, null);
		this.add(jTFNetAddress, null);
		this.add(jLChannel, null);
		this.add(jTFFromChannel, null);
		this.add(jTFTillChannel, null);
		this.add(jCBDST, null);
		this.add(jCBCheck15Min, null);
		this.add(jLNames, null);
		this.add(jScrollPane1, null);
		this.add(jLCommand, null);
		this.add(jTFCommand, null);
		this.add(jLCommandFolder, null);
		this.add(jTFCommandFolder, null);
		this.add(jCBJob, null);
		this.add(jTFJobTime, null);
		this.add(jBCommand, null);
		this.add(jScrollPane2, null);
	}

	public void init()
	{
		jTFNetAddress.setText(device.getNetAddress());
		jTFFromChannel.setText("" + device.getFromChannel());
		jTFTillChannel.setText("" + device.getTillChannel());
		jCBDST.setSelected(device.isDST());
		jCBCheck15Min.setSelected(device.isCheck15Min());
		String names = "";
		// Each name is followed by a newline, so three names give "A\nB\nC\n" and line i of the
		// text area belongs to channel fromChannel + i.
		for (ChannelName n : device.channelNames())
		{
			names += n.getName() + "\n";
		}
		jTANames.setText(names);
		jTFCommand.setText(device.getCommand() == null ? "" : device.getCommand());
		jTFCommandFolder.setText(device.getCommandFolder() == null ? "" : device.getCommandFolder());
		// A job under key 1 decides both the daily box and its time. Without one the box is
		// cleared and the time shows "06:00"; a job at 7:05 shows "07:05".
		SpecialJob job = SpecialJobMain.getDefault().get(device, 1);
		jCBJob.setSelected(job != null);
		jTFJobTime.setText(job == null ? "06:00" : String.format("%02d:%02d", job.getHour(), job.getMinute()));
	}

	public void save()
	{
		device.setNetAddress(jTFNetAddress.getText().trim());
		try
		{
			// If the from field is not a number, the till field is not parsed either, both keep
			// their old values and the parser message goes to the info area.
			device.setFromChannel(Integer.parseInt(jTFFromChannel.getText().trim()));
			device.setTillChannel(Integer.parseInt(jTFTillChannel.getText().trim()));
		}
		catch (NumberFormatException e)
		{
			write(this, e.getMessage() + "\r\n");
		}
		device.setDST(jCBDST.isSelected());
		device.setCheck15Min(jCBCheck15Min.isSelected());
		// split drops trailing empty strings, so the final newline written by init adds no empty
		// entry.
		String[] names = jTANames.getText().split("\n");
		// Names map to channels starting at fromChannel, and lines past tillChannel are dropped.
		// With channels 3 to 5 and lines "A", "", "C", "D": channel 3 gets A, channel 4 keeps its
		// name, channel 5 gets C, and D is ignored.
		for (int i = 0; i < names.length && device.getFromChannel() + i <= device.getTillChannel(); i++)
		{
			// A blank line keeps the channel's existing name rather than clearing it.
			if (names[i].trim().length() > 0)
			{
				device.setChannelName(device.getFromChannel() + i, names[i].trim());
			}
		}
		device.setCommand(jTFCommand.getText().trim());
		device.setCommandFolder(jTFCommandFolder.getText().trim());
		try
		{
			if (jCBJob.isSelected())
			{
				// "7:30" gives hour 7 and minute 30, and a plain "7" gives minute 0. A non-number
				// throws and the exception message is written to the info area.
				String[] t = jTFJobTime.getText().trim().split(":");
				SpecialJobMain.getDefault().addOrChange(device, 1, 1, 0, Integer.parseInt(t[0]),
						t.length > 1 ? Integer.parseInt(t[1]) : 0);
			}
			else if (SpecialJobMain.getDefault().get(device, 1) != null)
			{
				SpecialJobMain.getDefault().remove(device, 1);
			}
		}
		catch (Exception e)
		{
			write(this, e.getMessage() + "\r\n");
		}
	}

	public void removeListener()
	{
		device.removeChangeListener(this);
	}

	public void setActive()
	{
		jBCommand.setEnabled(true);
	}

	public void setInActive()
	{
		jBCommand.setEnabled(false);
	}

	/**
	 * Runs the command on the open connection and writes the answer file.
	 */
	public void jBCommand_actionPerformed(ActionEvent e)
	{
		// save runs first, so the job uses the command and folder now shown in the fields.
		save();
		jTAInfo.setText("");
		U1600CommandJob job = new U1600CommandJob(device);
		job.setListener(this);
		// The main panel stays inactive until dataChanged sees the command change notice.
		panel.setInActive();
		job.start();
	}

	public void dataChanged(Object source, int type)
	{
		// Both CHANGE_COMMAND and type 9999 re-enable the main panel; other notices leave it as it
		// is.
		if (type == U1600Device.CHANGE_COMMAND || type == 9999)
		{
			panel.setActive();
		}
	}

	/**
	 * Receives both save's parse messages and the command job's output, since the job's listener
	 * is this panel.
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

class U1600SettingsPanel_jBCommand_actionAdapter implements java.awt.event.ActionListener
{
	private U1600SettingsPanel adaptee;

	U1600SettingsPanel_jBCommand_actionAdapter(U1600SettingsPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBCommand_actionPerformed(e);
	}
}
