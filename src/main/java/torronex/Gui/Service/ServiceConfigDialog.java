/*
 * Edits the database and service settings held in ServicePara. The constructor lays out the form,
 * loads the stored values through init, then hides or shows the log checkbox and the poll interval
 * field. Saving runs on its own thread: realSave copies the fields into ServicePara and saves it,
 * then a database check colors the save button green and closes the dialog, or colors it red. The
 * save handler also sets the job control's pause from the read checkbox.
 */
package torronex.Gui.Service;

import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.DBHandler;
import torronex.Device.SV9.SV9Device;
import torronex.Main;
import torronex.job.JobMain;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ServiceConfigDialog extends JDialog
{
	private JTextField jTFPoll;
	private JLabel jLPoll;
	/**
	 * Loaded when the class is initialised; the label texts come from its keys.
	 */
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Service.Res");
	JPanel panel1 = new JPanel();
	JLabel jLabel1 = new JLabel();
	JTextField jTFHost = new JTextField();
	JLabel jLabel2 = new JLabel();
	JTextField jTFInstance = new JTextField();
	JLabel jLabel3 = new JLabel();
	JTextField jTFUser = new JTextField();
	JLabel jLabel4 = new JLabel();
	JPasswordField jPassword = new JPasswordField();
	JButton jBSave = new JButton();
	JButton jButton1 = new JButton();
	String host = null;
	String instance = null;
	String password = null;
	String user = null;
	String port = null;
	ServicePara servicePara = null;
	JCheckBox jCBLogData = new JCheckBox();
	JCheckBox jCBReadData = new JCheckBox();
	JLabel jLPort = new JLabel();
	JTextField jTFPort = new JTextField();

	public ServiceConfigDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		try
		{
			// jbInit must run before init, which writes into the fields it creates, and
			// servicePara must be set before init reads it.
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			jbInit();
			pack();
			servicePara = ServicePara.getDefault();
			// Overwrites the defaults from jbInit (localhost, webdb, web, port 2001) with the
			// stored values.
			init();
			// When Main.getType() is neither 1 nor 10, logging is forced on and the box hidden,
			// overriding the stored value; realSave then saves true.
			if ((Main.getType() != 10) && (Main.getType() != 1))
			{
				jCBLogData.setSelected(true);
				jCBLogData.setEnabled(false);
				jCBLogData.setVisible(false);
			}
			boolean poll = false;
			// The poll field is shown only when at least one listed device is an SV9Device; the
			// loop stops at the first one.
			Iterator<BasicDevice> i = BasicDevice.list().iterator();
			while (i.hasNext())
			{
				BasicDevice device = i.next();
				if (device instanceof SV9Device)
				{
					poll = true;
					break;
				}
			}
			getJTFPoll().setVisible(poll);
			getJLPoll().setVisible(poll);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	public ServiceConfigDialog()
	{
		this(new Frame(), "ServiceConfigDialog", false);
		// Set after the pack() in the main constructor, so it takes effect only on a later pack.
		this.getContentPane().setPreferredSize(new Dimension(400, 500));
	}

	private void jbInit() throws Exception
	{
		// Null layout: every component is placed by its own bounds.
		panel1.setLayout(null);
		jLabel1.setText(res.getString("datenbankrechner_"));
		jLabel1.setBounds(new Rectangle(25, 6, 118, 23));
		jTFHost.setText("localhost");
		jTFHost.setBounds(new Rectangle(158, 6, 168, 24));
		jLabel2.setText("Instance:");
		jLabel2.setBounds(new Rectangle(25, 39, 118, 23));
		jTFInstance.setText("webdb");
		jTFInstance.setBounds(new Rectangle(158, 38, 168, 24));
		jLabel3.setText(res.getString("benutzer_"));
		jLabel3.setBounds(new Rectangle(25, 70, 118, 23));
		jTFUser.setText("web");
		jTFUser.setBounds(new Rectangle(158, 69, 168, 24));
		jLabel4.setText(res.getString("passwort_"));
		jLabel4.setBounds(new Rectangle(25, 104, 118, 23));
		jPassword.setText("web");
		jPassword.setBounds(new Rectangle(158, 103, 168, 24));
		jBSave.setBounds(new Rectangle(87, 239, 102, 28));
		jBSave.setText(res.getString("speichern"));
		jBSave.addActionListener(new ServiceConfigDialog_jBSave_actionAdapter(this));
		jButton1.setBounds(new Rectangle(215, 239, 121, 28));
		jButton1.setText(res.getString("beenden"));
		jButton1.addActionListener(new ServiceConfigDialog_jButton1_actionAdapter(this));
		jCBLogData.setToolTipText("");
		jCBLogData.setText("Daten loggen");
		jCBLogData.setBounds(new Rectangle(25, 189, 126, 25));
		jCBReadData.setSelected(true);
		jCBReadData.setText("Auslesen");
		jCBReadData.setBounds(new Rectangle(162, 191, 162, 22));
		jLPort.setText("Port:");
		jLPort.setBounds(new Rectangle(25, 132, 126, 24));
		jTFPort.setText("2001");
		jTFPort.setBounds(new Rectangle(158, 132, 167, 23));
		this.getContentPane().add(panel1);
		panel1.add(jBSave, null);
		panel1.add(jButton1, null);
		panel1.add(jCBReadData, null);
		panel1.add(jCBLogData, null);
		panel1.add(jLabel1, null);
		panel1.add(jTFHost, null);
		panel1.add(jLabel2, null);
		panel1.add(jLabel3, null);
		panel1.add(jLabel4, null);
		panel1.add(jTFInstance, null);
		panel1.add(jTFUser, null);
		panel1.add(jPassword, null);
		panel1.add(jLPort, null);
		panel1.add(jTFPort, null);
		
		// The poll label and field come from lazy getters that create them hidden; the constructor
		// sets their final visibility.
		this.panel1.add(getJLPoll());
		this.panel1.add(getJTFPoll());
	}

	public void init()
	{
		jTFHost.setText(servicePara.getHost());
		jTFInstance.setText(servicePara.getInstance());

		jPassword.setText(servicePara.getPassword());
		jTFPort.setText(""+servicePara.getPort());
		
		getJTFPoll().setText(""+servicePara.getPollIntervall());
 
		jTFUser.setText(servicePara.getUser());
		jCBLogData.setSelected(servicePara.logData());
		jCBReadData.setSelected(servicePara.readData());
	}

	public void save() throws Exception
	{
		// Runs off the event thread so the sleeps do not freeze the dialog; save returns at once,
		// so checkJob in the button handler runs before saving finishes.
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					realSave();
					// Green waits one second and disposes; red keeps the dialog open, and the 3000
					// ms sleep only delays the end of the thread.
					boolean ok = DBHandler.getDefault().check();
					if (ok)
					{
						jBSave.setBackground(Color.green);
						sleep(1000);
						dispose();
					}
					else
					{
						jBSave.setBackground(Color.red);
						sleep(3000);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	public void realSave() throws Exception
	{
		servicePara.setHost(nvl(jTFHost.getText()));
		servicePara.setInstance(nvl(jTFInstance.getText()));
		servicePara.setUser(nvl(jTFUser.getText()));
		// getPassword returns a char array; String.valueOf turns it into the String ServicePara
		// takes.
		String password = String.valueOf(jPassword.getPassword());
		servicePara.setPassword(password);
		servicePara.setLogData(jCBLogData.isSelected());
		servicePara.setReadData(jCBReadData.isSelected());
		// Port and poll interval are handed over as raw text; any conversion happens in
		// ServicePara.
		servicePara.setPort(jTFPort.getText());
		servicePara.setPollIntervall(getJTFPoll().getText());
		servicePara.save();
		
	}

	/**
	 * Pads one- or two-character text to three with leading zeros: "7" gives "007", "42" gives
	 * "042"; other lengths, including empty, come back unchanged.
	 */
	public String addN(String text)
	{
		String ret = text;
		if (text.length() == 1) ret = "00" + text;
		else if (text.length() == 2) ret = "0" + text;
		return ret;
	}

	/**
	 * Null becomes an empty string; any other value is returned as is.
	 */
	public String nvl(String s)
	{
		if (s == null) return "";
		return s;
	}

	public void jButton1_actionPerformed(ActionEvent e)
	{
		dispose();
	}

	public void jBSave_actionPerformed(ActionEvent e)
	{
		try
		{
			save();
			checkJob();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the checkbox directly, not ServicePara: unchecked calls setPause(true), checked
	 * setPause(false); nothing happens without a JobMain or job control.
	 */
	public void checkJob()
	{
		JobMain jm = JobMain.getDefault();
		if (jm != null)
		{
			if (jm.getJobControl() != null)
			{
				jm.getJobControl().setPause(!jCBReadData.isSelected());
			}
		}
	}

	protected JLabel getJLPoll()
	{
		if (this.jLPoll == null)
		{
			this.jLPoll = new JLabel();
			this.jLPoll.setVisible(false);
			this.jLPoll.setText("Pollintervall [Sek.]:");
			this.jLPoll.setBounds(25, 162, 126, 24);
		}
		return this.jLPoll;
	}

	protected JTextField getJTFPoll()
	{
		if (this.jTFPoll == null)
		{
			this.jTFPoll = new JTextField();
			this.jTFPoll.setVisible(false);
			this.jTFPoll.setBounds(158, 162, 167, 23);
		}
		return this.jTFPoll;
	}
}

/**
 * Forwards the save button's events to jBSave_actionPerformed.
 */
class ServiceConfigDialog_jBSave_actionAdapter implements java.awt.event.ActionListener {
	private ServiceConfigDialog adaptee;

	ServiceConfigDialog_jBSave_actionAdapter(ServiceConfigDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBSave_actionPerformed(e);
	}
}

/**
 * Forwards the close button's events to jButton1_actionPerformed.
 */
class ServiceConfigDialog_jButton1_actionAdapter implements java.awt.event.ActionListener {
	private ServiceConfigDialog adaptee;

	ServiceConfigDialog_jButton1_actionAdapter(ServiceConfigDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jButton1_actionPerformed(e);
	}
}
