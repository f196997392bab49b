/*
 * Builds a form with seven text fields and three rows of eight checkboxes, above a grid of buttons
 * and an info panel. The buttons come from the subclass's commands list. A click, after the write
 * check and any confirmation, asks createJob for a reader or writer, disables the main panel and
 * starts the job. A watcher thread joins the job, and finished then refreshes the fields through
 * init and re-enables the main panel. Device change events also call init, so init in a subclass
 * must fill every field from the device. initComponents must follow construction, since the layout
 * and the checkboxes are built there.
 */
package torronex.Gui.Device.MSL;

import torronex.Device.Common.BasicReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Device.Common.BasicDevice;
import torronex.Main;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * "Daten" tab of the devices that speak the MSL frame (MSL, E-Box, MSL2, EDL, GSM): clock,
 * first and last period, version, identifier, bus address, period delete, reset, inputs, relays
 * and synchron flags. Each family names the commands it has and starts its own readers and
 * writers for them.
 */
public abstract class BasicDataPanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * The constant values serve both as action commands and as resource keys for the button
	 * labels.
	 */
	public static final String UHRZEIT_LESEN = "uhrzeit_lesen";
	public static final String UHRZEIT_STELLEN = "uhrzeit_stellen";
	public static final String ERSTE_PERIODE = "erste_periode";
	public static final String LETZTE_PERIODE = "letzte_periode";
	public static final String VERSION = "version";
	public static final String KENNUNG_LESEN = "kennung_lesen";
	public static final String KENNUNG_SCHREIBEN = "kennung_schreiben";
	public static final String ADRESSE_AENDERN = "adresse_aendern";
	public static final String PERIODEN_LOESCHEN = "perioden_loeschen";
	public static final String RESET = "reset";
	public static final String EINGAENGE_LESEN = "eingaenge_lesen";
	public static final String RELAIS_LESEN = "relais_lesen";
	public static final String RELAIS_SCHREIBEN = "relais_schreiben";
	public static final String SYNCHRON_LESEN = "synchron_lesen";
	public static final String SYNCHRON_SCHREIBEN = "synchron_schreiben";

	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.MSL.Res");

	JInfoPanel infoPanel = null;
	/**
	 * The job started last, or null. finished compares against it so that only the current job's
	 * end refreshes the panel.
	 */
	BasicReader job = null;
	ArrayList<JButton> buttons = new ArrayList<JButton>();

	JPanel jPanelValues = new JPanel();
	JPanel jPanelButtons = new JPanel();
	protected MyTextField jTFTime = new MyTextField();
	protected MyTextField jTFFirstPeriod = new MyTextField();
	protected MyTextField jTFLastPeriod = new MyTextField();
	protected MyTextField jTFVersion = new MyTextField();
	protected MyTextField jTFIdentifier = new MyTextField();
	protected MyTextField jTFSerial = new MyTextField();
	protected MyTextField jTFAddress = new MyTextField();
	/**
	 * The eight boxes of each array are created only in flagPanel during jbInit, so the entries
	 * are null until then.
	 */
	protected JCheckBox[] jCBInput = new JCheckBox[8];
	protected JCheckBox[] jCBRelais = new JCheckBox[8];
	protected JCheckBox[] jCBSynchron = new JCheckBox[8];

	public BasicDataPanel()
	{
		super();
	}

	public BasicDataPanel(MainFrame frame, BasicMainPanel panel, BasicDevice device)
	{
		super(frame, panel, device);
	}

	/** The commands of the family, in the order of the buttons. */
	protected abstract String[] commands();

	/**
	 * Takes the edited values a write needs into the device and creates the reader or writer of
	 * the command.
	 */
	protected abstract BasicReader createJob(String command);

	@Override
	public String getPanelName()
	{
		return res.getString("daten");
	}

	@Override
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
		// Read-only display fields. Identifier and address stay editable because write commands
		// read them.
		jTFTime.setEditable(false);
		jTFFirstPeriod.setEditable(false);
		jTFLastPeriod.setEditable(false);
		jTFVersion.setEditable(false);
		jTFSerial.setEditable(false);
		addRow(0, res.getString("uhrzeit"), jTFTime);
		addRow(1, res.getString("erste_periode"), jTFFirstPeriod);
		addRow(2, res.getString("letzte_periode"), jTFLastPeriod);
		addRow(3, res.getString("version"), jTFVersion);
		addRow(4, res.getString("kennung"), jTFIdentifier);
		addRow(5, res.getString("seriennr"), jTFSerial);
		addRow(6, res.getString("adresse"), jTFAddress);
		addRow(7, res.getString("eingaenge"), flagPanel(jCBInput, false));
		addRow(8, res.getString("relais"), flagPanel(jCBRelais, true));
		addRow(9, res.getString("synchron"), flagPanel(jCBSynchron, true));
		// Three columns and as many rows as needed: seven commands give three rows.
		jPanelButtons.setLayout(new GridLayout(0, 3, 4, 4));
		for(String c : commands())
		{
			JButton b = new JButton(res.getString(c));
			// The command constant lets one adapter class tell all the buttons apart.
			b.setActionCommand(c);
			b.addActionListener(new BasicDataPanel_jButton_actionAdapter(this));
			buttons.add(b);
			jPanelButtons.add(b);
		}
		JPanel north = new JPanel(new BorderLayout());
		north.add(jPanelValues, BorderLayout.CENTER);
		north.add(jPanelButtons, BorderLayout.SOUTH);
		this.add(north, BorderLayout.NORTH);
		this.add(getInfoPanel(), BorderLayout.CENTER);
	}

	private void addRow(int row, String text, java.awt.Component c)
	{
		// The label column does not stretch; weightx 1.0 gives all extra width to the value
		// column.
		jPanelValues.add(new JLabel(text), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0));
		jPanelValues.add(c, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
	}

	private JPanel flagPanel(JCheckBox[] boxes, boolean editable)
	{
		JPanel p = new JPanel(new GridLayout(1, 8));
		for(int i = 0; i < boxes.length; i++)
		{
			// Boxes are labelled 1 to 8, so flag i appears as box i + 1.
			boxes[i] = new JCheckBox("" + (i + 1));
			// Input boxes only show state; relay and synchron boxes can be edited for the write
			// commands.
			boxes[i].setEnabled(editable);
			p.add(boxes[i]);
		}
		return p;
	}

	protected static void showFlags(JCheckBox[] boxes, boolean[] flags)
	{
		for(int i = 0; i < boxes.length; i++)
		{
			// A null or short flags array clears the rest: with 4 flags, boxes 5 to 8 end up
			// unchecked.
			boxes[i].setSelected(flags != null && i < flags.length && flags[i]);
		}
	}

	protected static boolean[] getFlags(JCheckBox[] boxes)
	{
		boolean[] flags = new boolean[boxes.length];
		for(int i = 0; i < boxes.length; i++)
		{
			flags[i] = boxes[i].isSelected();
		}
		return flags;
	}

	protected static String timeText(long time)
	{
		// Zero or negative times show as an empty field.
		return time > 0 ? Toolbox.getTimeString(time) : "";
	}

	/** The address typed in the address field; the current one if it is no number. */
	protected char getNewAddress()
	{
		try
		{
			// The cast keeps the low 16 bits, so 65537 becomes 1. Text that is not a number falls
			// back to the device's current address.
			return (char)Integer.parseInt(jTFAddress.getText().trim());
		}
		catch(NumberFormatException e)
		{
			return device.getDeviceAddressAsChar();
		}
	}

	@Override
	public void dataChanged(Object source, int type)
	{
		// Every event except type 9999 refreshes the fields, whatever its source.
		if(type != 9999) init();
	}

	/** The reader or writer has ended: shows what it left in the device. */
	synchronized void finished(BasicReader reader)
	{
		// The end of an older job that has since been replaced is ignored. synchronized orders the
		// end calls of several watcher threads.
		if(reader != job) return;
		job = null;
		init();
		panel.setActive();
	}

	public void write(Object source, String text)
	{
		// Text whose source is an IPortReader never reaches the info panel.
		if(!(source instanceof IPortReader)) getInfoPanel().write(text);
	}

	public void writeError(Object source, int type, String text)
	{
		// The error type is dropped; only the text is shown, with a line break added.
		write(source, text + "\r\n");
	}

	@Override
	public void removeListener()
	{
		if(device != null) device.removeChangeListener(this);
	}

	@Override
	public void setActive()
	{
		for(JButton b : buttons)
		{
			b.setEnabled(true);
		}
	}

	@Override
	public void setInActive()
	{
		for(JButton b : buttons)
		{
			b.setEnabled(false);
		}
	}

	public void jButton_actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		boolean writes = command.equals(UHRZEIT_STELLEN) || command.equals(KENNUNG_SCHREIBEN)
				|| command.equals(ADRESSE_AENDERN) || command.equals(PERIODEN_LOESCHEN)
				|| command.equals(RESET) || command.equals(RELAIS_SCHREIBEN) || command.equals(SYNCHRON_SCHREIBEN);
		// When writing is not allowed, write commands do nothing at all, while read commands still
		// run.
		if(writes && !Main.canWrite()) return;
		// The three commands that change or clear the device ask first; any answer other than Yes
		// cancels the click.
		if(command.equals(PERIODEN_LOESCHEN) || command.equals(RESET) || command.equals(ADRESSE_AENDERN))
		{
			int response = JOptionPane.showConfirmDialog(this, res.getString("wirklich_ausfuehren"),
					res.getString(command), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if(response != JOptionPane.YES_OPTION) return;
		}
		getInfoPanel().reset();
		// A null result starts nothing and leaves the main panel active. job still becomes null,
		// so a watcher of an earlier job will find no match.
		job = createJob(command);
		if(job != null)
		{
			panel.setInActive();
			BasicReader.startReader(this, this, job);
			// Watching starts after startReader, so the join waits on a job that is already
			// running.
			watch(job);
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
					// join has no timeout, so the watcher lives as long as the job does.
					reader.join();
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
				// Runs on the watcher thread, not the event thread.
				finished(reader);
			}
		}.start();
	}

	protected JInfoPanel getInfoPanel()
	{
		if(infoPanel == null)
		{
			// No bounds are set, because BorderLayout places the panel.
			infoPanel = JInfoPanel.create();
		}
		return infoPanel;
	}
}

/**
 * One instance per button; the action command tells jButton_actionPerformed which button was
 * clicked.
 */
class BasicDataPanel_jButton_actionAdapter implements ActionListener
{
	private BasicDataPanel adaptee;

	BasicDataPanel_jButton_actionAdapter(BasicDataPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jButton_actionPerformed(e);
	}
}
