/*
 * Reads diagnostic data from an AD08 device and shows it as text in a Swing panel, and offers a
 * button that clears the diagnostic counters. Both actions hand their readers to
 * BasicReader.startReader, with this panel acting as the error, write and ready listener. The read
 * button is disabled while a job runs and re-enabled by isReady, writeError or dataChanged.
 * isReady builds the display from the device's diagnostic, LP config, special data and message
 * text getters. After the three-argument constructor, initComponents must run before any widget is
 * used, because that constructor creates none.
 */
package torronex.Gui.Device.AD08;

import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.Reader.AD08DiagReader;
import torronex.Device.AD08.Reader.AD08LPConfigReader;
import torronex.Device.AD08.Reader.AD08MessageTextReader;
import torronex.Device.AD08.Reader.AD08SpecialDataReader;
import torronex.Device.Common.BasicReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextArea;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class AD08DiagPanel extends DeviceSubPanel implements DataChangeListener,ErrorListener,WriteListener,ReadyListener {
	private MyTextArea jTADiag;
	private JInfoPanel infoPanel;
	private JButton jBClearCounter;
	private JButton lesenButton;
	private JPanel panel_1;
	private JPanel panel;

	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.SMS2.Res");

	MainFrame frame = null;
	AD08Device device = null;
	String unit = "°C";

	/**
	 * The widgets are built here, but device stays null, so init, readData, writeData and isReady
	 * need the three-argument constructor.
	 */
	public AD08DiagPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No widgets are created here; they are created in initComponents.
	 */
	public AD08DiagPanel(MainFrame mainFrame, BasicMainPanel mainPanel,AD08Device device) {
		super(mainFrame, mainPanel,device);
		this.device=device;
	}

	@Override
	public void initComponents() {
		try {
			jbInit();
			init();
			// The panel registers for change events only after jbInit has created the info panel
			// and buttons that those events touch.
			device.addChangeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getPanelName() {
		return res.getString("diagnose");
	}

	@Override
	public void init()
	{
		device.getDataFileName();
		validate();
	}

	@Override
	public void save() {}

	@Override
	public void removeListener() {
		if(device!=null) {
			device.removeChangeListener(this);
		}
	}

	@Override
	public synchronized void dataChanged(Object data,int errorId) {
		if(errorId==9999) {
			write(data,"\r\n");
		}
		else if(errorId==196 || errorId==197) {
			init();
		}
		setActive();
	}

	private void jbInit() throws Exception {
		// The info panel sits in a 100-pixel strip at the bottom. The centre panel uses a null
		// layout, so each child needs explicit bounds.
		this.setPreferredSize(new Dimension(668, 400));
		this.setLayout(new BorderLayout());
		this.setMinimumSize(new Dimension(0, 0));
			panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.setPreferredSize(new Dimension(0, 100));
			this.add(panel, BorderLayout.SOUTH);
				infoPanel=JInfoPanel.create();
				panel.add(infoPanel, BorderLayout.CENTER);
			panel_1 = new JPanel();
			panel_1.setLayout(null);
			this.add(panel_1, BorderLayout.CENTER);
				lesenButton = new JButton();
				lesenButton.addActionListener(new LesenButtonActionListenerA());
				lesenButton.setText("Lesen");
				lesenButton.setBounds(22, 92, 93, 23);
				panel_1.add(lesenButton);
				jBClearCounter = new JButton();
				jBClearCounter.addActionListener(new JBClearCounterActionListener());
				jBClearCounter.setText("Clear Counter");
				jBClearCounter.setBounds(22, 28, 140, 26);
				panel_1.add(jBClearCounter);
				jTADiag = new MyTextArea();
				jTADiag.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
				jTADiag.setBounds(264, 33, 328, 243);
				panel_1.add(jTADiag);
	}

	@Override
	public void setInActive()
	{
		// This only disables the read button; Clear Counter stays clickable during a job. There is
		// no null check, so initComponents must have run first.
		lesenButton.setEnabled(false);
	}

	@Override
	public void setActive()
	{
		if(lesenButton!=null) {
			lesenButton.setEnabled(true);
		}
	}

	public void readData() {
		// Seven readers are queued in this order: diagnostic modes 12, 13, 11 and 14, then LP
		// config, special data and message text. The display in isReady depends on all of them.
		ArrayList<BasicReader> readyListener=new ArrayList<BasicReader>();
		AD08DiagReader ad08DiagReader=new AD08DiagReader(device,12);
		readyListener.add(ad08DiagReader);
		ad08DiagReader=new AD08DiagReader(device,13);
		readyListener.add(ad08DiagReader);
		ad08DiagReader=new AD08DiagReader(device,11);
		readyListener.add(ad08DiagReader);
		ad08DiagReader=new AD08DiagReader(device,14);
		readyListener.add(ad08DiagReader);
		AD08LPConfigReader ad08LPConfigReader=new AD08LPConfigReader(device);
		readyListener.add(ad08LPConfigReader);
		AD08SpecialDataReader ad08SpecialDataReader=new AD08SpecialDataReader(device);
		readyListener.add(ad08SpecialDataReader);
		AD08MessageTextReader textDataReader=new AD08MessageTextReader(device);
		readyListener.add(textDataReader);
		BasicReader.startReader(this, this, this,readyListener);
		setInActive();
	}

	public void writeData() {
		// mode 10 clears the diagnostic counters
		AD08DiagReader ad08DiagReader=new AD08DiagReader(device,10);
		// A single reader is passed here rather than a list.
		BasicReader.startReader(this, this, this,ad08DiagReader);
		setInActive();
	}

	public void writeError(Object source, int errorMode, String s) {
		// The error text goes through write, and the read button is re-enabled so that a failed
		// job does not leave it locked.
		write(source,s);
		setActive();
	}

	public void write(Object source, String s) {
		// Messages whose source is an IPortReader are dropped. An exception from the info panel is
		// printed and not passed to the caller.
		if(source instanceof IPortReader) {

		} else {
			try {
				infoPanel.write(s);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private class LesenButtonActionListenerA implements ActionListener {
		public void actionPerformed(ActionEvent arg0) {
			readData();
		}
	}

	private class JBClearCounterActionListener implements ActionListener {
		public void actionPerformed(ActionEvent arg0) {
			writeData();
		}
	}

	public void isReady(Object src) {
		// The text is rebuilt in full on each call, one CRLF-terminated line per value, and
		// replaces what the text area held.
		setActive();
		String t="";
		t=t+"Anzahl CRC-Fehler: "+device.getAD08Diag().getExeptionErrorCount()+"\r\n";
		t=t+"Kommunikationsfehler: "+device.getAD08Diag().getCommunictationErrorCount()+"\r\n";
		t=t+"Anzahl Telegramme: "+device.getAD08Diag().getMessageCount()+"\r\n";
		t=t+"Anzahl AD08-Telegramme: "+device.getAD08Diag().getSlaveMessageCount()+"\r\n";
		t=t+"Adresse erster Zeitstempel: "+device.getLPConfig().getFirstAddress()+"\r\n";
		t=t+"Adresse letzter Zeitstempel: "+device.getLPConfig().getLastAddress()+"\r\n";
		t=t+"Letzte Adresse des Messperiodenspeichers: "+device.getLPConfig().getMemory()+"\r\n";
		t=t+device.getSpecialDataText()+"\r\n";
		t=t+Toolbox.nvl(device.getMessageText())+"\r\n";
		jTADiag.setText(t);
	}

}
