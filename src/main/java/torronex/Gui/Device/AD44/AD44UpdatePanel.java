/*
 * Swing panel that lets the user pick an AD44 firmware file and send it to the device, with
 * progress text in an info panel at the bottom. The Start button and Enter in the file field both
 * end in doUpdate. doUpdate stores the path on the device, saves it, and hands an AD44UpdateWriter
 * to BasicReader.startReader with this panel as its listeners. The shared startUpdate flag tells
 * isReady whether a finished read should be followed by the update or whether the main panel
 * should just be re-enabled. initComponents must run before the panel is used, because the
 * three-argument constructor builds no components.
 */
package torronex.Gui.Device.AD44;

import torronex.Debug;
import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.Reader.AD44VersionNrReader;
import torronex.Device.AD44.Writer.AD44UpdateWriter;
import torronex.Device.Common.BasicReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Main;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Sub Panel fuer das Firmware Update
 * 
 * 
 */
public class AD44UpdatePanel extends DeviceSubPanel implements ReadyListener, DataChangeListener, ErrorListener, WriteListener, ReceiveListener
{
	/**
	 * Created lazily by getInfoPanel, which jbInit calls; write sends its text here, so jbInit
	 * must have run before write is called.
	 */
	private JInfoPanel infoPanel;

	AD44Device device = null;

	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.AD44.Res");

	int pause = 1;

	/**
	 * Set when a finished run should be followed by an update; isReady reads it, and doUpdate
	 * clears it.
	 */
	boolean startUpdate = false;

	/**
	 * Konstruktor
	 */
	public AD44UpdatePanel()
	{
		try
		{
			// This constructor has no device, so it builds only the layout and does not call
			// initComponents.
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Konstruktor
	 * 
	 * @param frame Haupt Frame
	 * @param panel Haupt Panel
	 * @param device Aktives Gerät
	 */
	public AD44UpdatePanel(MainFrame frame, BasicMainPanel panel, AD44Device device)
	{
		super(frame, panel, device);
		// Keeps the AD44-typed reference used for getUpdateFile, setUpdateFile and the listener
		// calls; no components are built until initComponents.
		this.device = device;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * torronex.Gui.Device.DeviceSubPanel#initComponents()
	 */
	public void initComponents()
	{
		try
		{
			initList();
			titledBorder1.setTitle(res.getString("werte"));
			titledBorder1.setTitleJustification(TitledBorder.CENTER);
			jbInit();
			init();

			// The stored path replaces the text set by init only if it names an existing file, and
			// then in absolute form; for example, a stored relative path of an existing file is
			// shown with its full directory.
			File file = null;
			if (device.getUpdateFile() != null && device.getUpdateFile().length() > 0)
			{
				file = new File(device.getUpdateFile());
			}
			if (file != null && file.exists())
			{
				jTFFile.setText(file.getAbsolutePath());
			}

			// Listener ueberwacht Listen Änderungen
			device.addChangeListener(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Init Liste und Tabelle
	 */
	public void initList()
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see torronex.Gui.Device.DeviceSubPanel#getPanelName()
	 */
	public String getPanelName()
	{
		return "Firmware update";
	}

	/**
	 * Build and Init Components
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		// Null layout: the button, label and field are placed by the absolute bounds below, and
		// the zero preferred size leaves sizing to the BorderLayout centre.
		jPMain.setLayout(null);
		this.add(jPMain);

		jPMain.setPreferredSize(new Dimension(0, 0));
		jPMain.setMinimumSize(new Dimension(0, 0));

		jBStart.setBounds(new Rectangle(48, 182, 125, 25));
		jBStart.setText(res.getString("update_starten"));
		jBStart.addActionListener(new DeviceUpdatePanel_jBStart_actionAdapter(this));

		jBSelect.setBounds(new Rectangle(375, 94, 125, 21));
		jBSelect.setText(res.getString("auswahl"));
		jBSelect.addActionListener(new DeviceUpdatePanel_jBSelect_actionAdapter(this));

		jLabel1.setText(res.getString("datei"));
		jLabel1.setBounds(new Rectangle(18, 68, 255, 21));
		jTFFile.addKeyListener(new DeviceUpdatePanel_jTFFile_keyAdapter(this));
		jTFFile.setBounds(new Rectangle(18, 94, 345, 19));

		jPMain.add(jBStart, null);
		jPMain.add(jTFFile, null);
		jPMain.add(jLabel1, null);
		jPMain.add(jBSelect, null);

		jPanel1.setLayout(borderLayout2);
		// The south area is fixed at 120 pixels high for the info panel, and the centre takes the
		// rest.
		jPanel1.setPreferredSize(new Dimension(0, 120));
		this.add(jPanel1, BorderLayout.SOUTH);

		// InfoPanel hinzufuegen
		jPanel1.add(getInfoPanel(), BorderLayout.CENTER);
	}

	/**
	 * Geerbt von DeviceSubPanel
	 */
	public void init()
	{
		int i = 0;
		if (device.getUpdateFile() != null)
		{
			// The stored path is shown as is, with no check that the file exists; initComponents
			// may replace it afterwards.
			jTFFile.setText(device.getUpdateFile());
		}
		this.validate();
	}

	public void save()
	{
		// The field text is copied to the device before device.save, so whatever is typed, even an
		// empty string, becomes the stored update file.
		device.setUpdateFile(jTFFile.getText());
		try
		{
			device.save();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void removeListener()
	{
		if (device != null)
		{
			device.removeChangeListener(this);
		}
	}

	/**
	 * Eine Aenderung ist aufgetreten
	 * 
	 * @param obj Gerät
	 * @param modus Änderung
	 */
	public void dataChanged(Object obj, int modus)
	{
		// Any change reported by the device, whatever its mode, sets the public isReceived flag;
		// nothing in this panel resets it.
		isReceived = true;
	}

	/**
	 * Fehler ausgeben
	 * 
	 * @param port
	 * @param code
	 * @param text
	 */
	public void writeError(Object port, int code, String text)
	{
		// Code and text are joined with a space; for example, code 0 and "no data" give "0 no
		// data".
		write(port, "" + code + " " + text);
	}

	/**
	 * Info und Status Anzeige
	 * 
	 * @param message Text
	 */
	public void write(Object source, String message)
	{
		// Messages whose source is a port reader go to the debug output, and all others go to the
		// info panel.
		if (!(source instanceof IPortReader))
		{
			infoPanel.write(message);
		}
		else
		{
			Debug.pe("" + source + " " + message);
		}
	}

	int toogle = 0;

	TitledBorder titledBorder1 = new TitledBorder("");

	public boolean isReceived = false;

	BorderLayout borderLayout1 = new BorderLayout();

	JPanel jPanel1 = new JPanel();

	JPanel jPMain = new JPanel();

	BorderLayout borderLayout2 = new BorderLayout();

	JButton jBStart = new JButton();

	MyTextField jTFFile = new MyTextField();

	JButton jBSelect = new JButton();

	JLabel jLabel1 = new JLabel();

	/*
	 * (non-Javadoc)
	 * 
	 * @see torronex.Tools.ReceiveListener#receive(byte[])
	 */
	public void receive(byte[] data)
	{
		try
		{
			// Only a missing buffer is reported; non-null data is ignored.
			if (data == null)
			{
				writeError(this, 0, "no data");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see torronex.Gui.Device.DeviceSubPanel#setInActive()
	 */
	public void setInActive()
	{
		this.jBStart.setEnabled(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see torronex.Gui.Device.DeviceSubPanel#setActive()
	 */
	public void setActive()
	{
		String ss = this.jTFFile.getText();
		// With an empty file field the method returns without touching the Start button, so the
		// button keeps the state that earlier calls left it in.
		if (ss == null || ss.length() <= 0)
		{
			return;
		}

		this.jBStart.setEnabled(Main.canWrite());
	}

	public void jBSelect_actionPerformed(ActionEvent e)
	{
		String s = Main.getStartPath(device);
		// A null or empty result from the file chooser leaves the field and the button unchanged.
		String f = Toolbox.selectFile(frame, s);
		if (f != null && f.length() > 0)
		{
			jTFFile.setText(f);
			jBStart.setEnabled(Main.canWrite());
		}
	}

	/**
	 * Update starten
	 * 
	 * @param e
	 */
	public void jBStart_actionPerformed(ActionEvent e)
	{
		// doUpdate clears this flag at once, so on the Start path the next isReady re-enables the
		// panel.
		startUpdate = true;
		doUpdate();
	}

	/**
	 * Versionsnr. lesen
	 * 
	 */
	public void checkVersion()
	{
		AD44VersionNrReader reader = new AD44VersionNrReader(device);
		// This panel serves as all three listeners, so isReady is called when the read finishes
		// and decides whether the update follows.
		BasicReader.startReader(this, this, this, reader);
		// The main panel stays disabled until isReady calls panel.setActive.
		panel.setInActive();
	}

	/**
	 * Update durchfuehren
	 * 
	 */
	public void doUpdate()
	{
		write(this, "START UPDATE...\n");
		// Cleared before the writer starts, so the isReady that follows re-enables the panel
		// instead of starting another update.
		startUpdate = false;
		// Stores the chosen path on the device before the writer is created from that device.
		save();

		AD44UpdateWriter writer = new AD44UpdateWriter(device);
		BasicReader.startReader(this, this, this, writer);
		panel.setInActive();
	}

	/**
	 * Enter Taste gedrueckt
	 * 
	 * @param e
	 */
	public void jTFFile_keyReleased(KeyEvent e)
	{
		// Enter runs checkVersion, which reads the version number with AD44VersionNrReader; isReady
		// then starts the update.
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			startUpdate = true;
			checkVersion();
		}
	}

	/**
	 * Info Panel
	 * 
	 * @return JInfoPanel Info Panel
	 */
	protected JInfoPanel getInfoPanel()
	{
		// Created only on the first call; later calls return the same panel.
		if (infoPanel == null)
		{
			// Info Panel erzeugen
			infoPanel = JInfoPanel.create();
			infoPanel.setPreferredSize(new Dimension(0, 120));
			infoPanel.setMinimumSize(new Dimension(0, 120));
		}
		return infoPanel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see torronex.Tools.ReadyListener#isReady(java.lang.Object)
	 */
	public void isReady(Object object) throws Exception
	{
		// After a version read started by Enter the flag is still set, so the update runs now;
		// otherwise the work is finished and the main panel is re-enabled.
		if (startUpdate)
		{
			doUpdate();
			return;
		}
		this.panel.setActive();
	}
}

/**
 * Forwards Start button clicks to jBStart_actionPerformed.
 */
class DeviceUpdatePanel_jBStart_actionAdapter implements java.awt.event.ActionListener {
	AD44UpdatePanel adaptee;

	DeviceUpdatePanel_jBStart_actionAdapter(AD44UpdatePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBStart_actionPerformed(e);
	}
}

/**
 * Forwards file-select button clicks to jBSelect_actionPerformed.
 */
class DeviceUpdatePanel_jBSelect_actionAdapter implements java.awt.event.ActionListener {
	AD44UpdatePanel adaptee;

	DeviceUpdatePanel_jBSelect_actionAdapter(AD44UpdatePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBSelect_actionPerformed(e);
	}
}

/**
 * Forwards key releases in the file field to jTFFile_keyReleased, which acts only on Enter.
 */
class DeviceUpdatePanel_jTFFile_keyAdapter extends java.awt.event.KeyAdapter {
	AD44UpdatePanel adaptee;

	DeviceUpdatePanel_jTFFile_keyAdapter(AD44UpdatePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void keyReleased(KeyEvent e) {
		adaptee.jTFFile_keyReleased(e);
	}
}
