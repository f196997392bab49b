/*
 * Gives the device tabs a shared job runner: subclasses supply the command keys, build the reader
 * or writer for each key and turn its result into text, and this class lays out the Nr/Wert fields
 * and one button per key. A click checks write permission, clears the info panel, builds the job,
 * disables the tabs and starts it. A watch thread then joins the reader and calls finished, which
 * writes the subclass's text and enables the tabs again. The job and jobCommand fields hold the
 * running job between the click and its end.
 */
package torronex.Gui.Device.MSL;

import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Main;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * "Weitere Funktionen" tab of the devices that speak the MSL frame: one button per job of the
 * family that has no tab of its own. A job takes its number or address and up to two values
 * from the fields; when it has ended, what it read is written into the info panel.
 */
public abstract class BasicJobPanel extends DeviceSubPanel implements ErrorListener, WriteListener
{
	private static final long serialVersionUID = 1L;

	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.MSL.Res");

	JInfoPanel infoPanel = null;
	/**
	 * The running reader. finished ignores any other reader and clears this field once the result
	 * is written.
	 */
	BasicReader job = null;
	String jobCommand = null;
	ArrayList<JButton> buttons = new ArrayList<JButton>();
	protected MyTextField jTFNr = new MyTextField("1");
	protected MyTextField jTFValue1 = new MyTextField();
	protected MyTextField jTFValue2 = new MyTextField();

	public BasicJobPanel(MainFrame frame, BasicMainPanel panel, BasicDevice device)
	{
		super(frame, panel, device);
	}

	/** The commands (bundle keys) of the family, in the order of the buttons. */
	protected abstract String[] commands();

	/** Creates the reader or writer of the command, taking what a write needs from the fields. */
	protected abstract BasicReader createJob(String command) throws Exception;

	/** What the command read, as text for the info panel. */
	protected abstract String result(String command);

	/** True for the commands that change the device. */
	protected abstract boolean isWrite(String command);

	public String getPanelName()
	{
		return res.getString("weitere_funktionen");
	}

	public void initComponents()
	{
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		this.setLayout(new BorderLayout());
		JPanel fields = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jTFNr.setColumns(4);
		jTFValue1.setColumns(10);
		jTFValue2.setColumns(10);
		fields.add(new JLabel(res.getString("nr_adresse")));
		fields.add(jTFNr);
		fields.add(new JLabel(res.getString("wert") + " 1"));
		fields.add(jTFValue1);
		fields.add(new JLabel(res.getString("wert") + " 2"));
		fields.add(jTFValue2);
		// Zero rows lets GridLayout add as many rows as three columns need, e.g. 16 buttons fill 6
		// rows.
		JPanel jPanelButtons = new JPanel(new GridLayout(0, 3, 4, 4));
		for(String c : commands())
		{
			JButton b = new JButton(res.getString(c));
			// The action command carries the bundle key, so one adapter type serves every button
			// and jButton_actionPerformed knows which job to build.
			b.setActionCommand(c);
			b.addActionListener(new BasicJobPanel_jButton_actionAdapter(this));
			buttons.add(b);
			jPanelButtons.add(b);
		}
		JPanel north = new JPanel(new BorderLayout());
		north.add(fields, BorderLayout.NORTH);
		north.add(jPanelButtons, BorderLayout.CENTER);
		this.add(north, BorderLayout.NORTH);
		this.add(getInfoPanel(), BorderLayout.CENTER);
	}

	protected int getNr()
	{
		// Surrounding blanks are trimmed, so " 7 " gives 7. Text that is no integer throws
		// NumberFormatException, which the button handler writes into the info panel.
		return Integer.parseInt(jTFNr.getText().trim());
	}

	protected double getValue(MyTextField f)
	{
		// A decimal comma is accepted: "12,5" becomes "12.5" and parses as 12.5.
		return Double.parseDouble(f.getText().trim().replace(',', '.'));
	}

	/** The reader or writer has ended: writes what it read and enables the tabs again. */
	synchronized void finished(BasicReader reader)
	{
		// Runs on the watch thread. A reader that is no longer the current job is dropped, so only
		// the latest job reports its result and enables the tabs.
		if(reader != job) return;
		job = null;
		try
		{
			// A null text means the command has nothing to show. An exception while formatting is
			// printed, and the tabs are still enabled below.
			String text = result(jobCommand);
			if(text != null) getInfoPanel().write(text + "\r\n");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		panel.setActive();
	}

	public void write(Object source, String text)
	{
		if(!(source instanceof IPortReader)) getInfoPanel().write(text);
	}

	public void writeError(Object source, int type, String text)
	{
		write(source, text + "\r\n");
	}

	public void setActive()
	{
		for(JButton b : buttons) b.setEnabled(true);
	}

	public void setInActive()
	{
		for(JButton b : buttons) b.setEnabled(false);
	}

	public void jButton_actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		// Without write permission a write command does nothing, not even clear the info panel.
		if(isWrite(command) && !Main.canWrite()) return;
		getInfoPanel().reset();
		try
		{
			BasicReader reader = createJob(command);
			if(reader == null) return;
			jobCommand = command;
			job = reader;
			panel.setInActive();
			BasicReader.startReader(this, this, reader);
			// The join happens on its own thread, so the click returns while the job runs.
			watch(reader);
		}
		catch(Exception ex)
		{
			// Errors from building the job, such as a bad Nr or Wert, are shown in the info panel.
			write(this, ex.toString() + "\r\n");
		}
	}

	/** Waits on its own thread until the reader or writer has ended. */
	void watch(final BasicReader reader)
	{
		new Thread("watch_" + reader.getName())
		{
			public void run()
			{
				try
				{
					// Blocks only this helper thread, and finished is reached even if the join is
					// interrupted.
					reader.join();
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
				finished(reader);
			}
		}.start();
	}

	protected JInfoPanel getInfoPanel()
	{
		if(infoPanel == null) infoPanel = JInfoPanel.create();
		return infoPanel;
	}
}

/**
 * Forwards every job button's click; the pressed button is identified by the event's action
 * command.
 */
class BasicJobPanel_jButton_actionAdapter implements ActionListener
{
	private BasicJobPanel adaptee;

	BasicJobPanel_jButton_actionAdapter(BasicJobPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jButton_actionPerformed(e);
	}
}
