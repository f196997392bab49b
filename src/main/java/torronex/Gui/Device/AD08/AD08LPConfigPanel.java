/*
 * Shows and edits the AD08 load-profile memory configuration. Four checkboxes choose the logged
 * values, and buttons read the configuration, write it, delete the memory, or start and stop it.
 * Each write action first calls save, which packs the checkboxes into a bit mask on the device's
 * LPConfig and saves the device. It then runs one writer through BasicReader.startReader, with
 * this panel as the listener. isReady turns the memory size, bytes per record and interval into a
 * record count and a duration in days and hours. Writing the configuration and stopping the memory
 * both call AD08LPPanel.reloadTabPanel, so setAd08LPPanel must be called before those buttons are
 * used.
 */
package torronex.Gui.Device.AD08;

import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.LPConfig;
import torronex.Device.AD08.Reader.AD08LPConfigReader;
import torronex.Device.AD08.Writer.AD08DeleteWriter;
import torronex.Device.AD08.Writer.AD08LPConfigWriter;
import torronex.Device.AD08.Writer.AD08StartMemoryWriter;
import torronex.Device.Common.BasicReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class AD08LPConfigPanel extends DeviceSubPanel implements DataChangeListener,ErrorListener,WriteListener,ReadyListener {
	private MyTextField jTFCount;
	private JLabel anzahlLabel;
	private JLabel stundenLabel;
	private MyTextField jTFHour;
	private JLabel speichertiefeLabel;
	private JLabel tageLabel;
	private MyTextField jTFDay;
	private JButton jBStopPeriod;
	private JButton jBStartPeriod;
	private JButton jBDelPeriod;
	private JCheckBox cbMax;
	private JCheckBox cbMin;
	private JCheckBox cbMittel;
	private JPanel panel_2;
	private JCheckBox cbMomentan;
	private JInfoPanel infoPanel;
	private JButton schreibenButton;
	private JButton lesenButton;
	private JPanel panel_1;
	private JPanel panel;

	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.AD08.Res");

	MainFrame frame = null;
	AD08Device device = null;
	/**
	 * Null until setAd08LPPanel is called. writeData and writeStopPeriod dereference it.
	 */
	AD08LPPanel ad08LPPanel = null;

	public AD08LPConfigPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No widgets are created here; initComponents must run before any method that touches them.
	 */
	public AD08LPConfigPanel(MainFrame mainFrame, BasicMainPanel mainPanel,AD08Device device) {
		super(mainFrame, mainPanel,device);
		this.device=device;
	}

	@Override
	public void initComponents() {
		try {
			// jbInit must come before init, because init sets checkboxes that only jbInit creates.
			jbInit();
			init();
			device.addChangeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getPanelName() {
		return res.getString("speicherkonfiguration");
	}

	@Override
	public void init()
	{
		// Copies the four logging flags from the device's LPConfig to the checkboxes. This runs at
		// start-up and again whenever dataChanged receives code 317.
		cbMax.setSelected(device.getLPConfig().isMax());
		cbMin.setSelected(device.getLPConfig().isMin());
		cbMittel.setSelected(device.getLPConfig().isMittel());
		cbMomentan.setSelected(device.getLPConfig().isMomentan());
		validate();
	}

	@Override
	public void save() {
		try {
			// bit mask of the values to log: max, min, mean, momentary
			int config = 0;
			// Example: with only Min and Mittel checked, config is 2 | 4 = 6; with all four
			// checked it is 15.
			if(cbMax.isSelected()) config |= 1;
			if(cbMin.isSelected()) config |= 2;
			if(cbMittel.isSelected()) config |= 4;
			if(cbMomentan.isSelected()) config |= 8;
			device.getLPConfig().setConfig(config);
			// An exception here is printed and swallowed, so callers go on to start their writer
			// even when saving failed.
			device.save();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void removeListener() {
		if(device!=null) {
			device.removeChangeListener(this);
		}
	}

	@Override
	public synchronized void dataChanged(Object data,int errorId) {
		if(errorId==9999) {
			write(data,"\r\nERROR");
		}
		else if(errorId==317) {
			init();
		}
		setActive();
	}

	private void jbInit() throws Exception {
		// The info panel takes a 100-pixel strip at the bottom. The centre panel and the "Zu
		// loggende Werte" group both use null layouts with absolute bounds.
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
				lesenButton.setBounds(36, 211, 93, 23);
				panel_1.add(lesenButton);
				schreibenButton = new JButton();
				schreibenButton.addActionListener(new SchreibenButtonActionListener());
				schreibenButton.setText("Schreiben");
				schreibenButton.setBounds(148, 209, 106, 26);
				panel_1.add(schreibenButton);
				panel_2 = new JPanel();
				panel_2.setBorder(new TitledBorder(null, "Zu loggende Werte", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
				panel_2.setLayout(null);
				panel_2.setBounds(36, 40, 218, 149);
				panel_1.add(panel_2);
					cbMomentan = new JCheckBox();
					cbMomentan.setBounds(10, 23, 165, 24);
					panel_2.add(cbMomentan);
					cbMomentan.setText("Momentanwerte");
					cbMittel = new JCheckBox();
					cbMittel.setText("Mittelwerte");
					cbMittel.setBounds(10, 53, 165, 24);
					panel_2.add(cbMittel);
					cbMin = new JCheckBox();
					cbMin.setText("Min.-Werte");
					cbMin.setBounds(10, 83, 149, 24);
					panel_2.add(cbMin);
					cbMax = new JCheckBox();
					cbMax.setText("Max.-Werte");
					cbMax.setBounds(10, 113, 118, 24);
					panel_2.add(cbMax);
				jBDelPeriod = new JButton();
				jBDelPeriod.addActionListener(new JBDelPeriodActionListener());
				jBDelPeriod.setText("Speicher löschen");
				jBDelPeriod.setBounds(345, 40, 161, 26);
				panel_1.add(jBDelPeriod);
				jBStartPeriod = new JButton();
				jBStartPeriod.addActionListener(new JBStartPeriodActionListener());
				jBStartPeriod.setText("Speicher starten");
				jBStartPeriod.setBounds(345, 83, 161, 26);
				panel_1.add(jBStartPeriod);
				jBStopPeriod = new JButton();
				jBStopPeriod.addActionListener(new JBStopPeriodActionListener());
				jBStopPeriod.setText("Speicher stoppen");
				jBStopPeriod.setBounds(345, 129, 161, 26);
				panel_1.add(jBStopPeriod);
				// The day, hour and count fields are read-only and are filled only by isReady.
				jTFDay = new MyTextField();
				jTFDay.setEditable(false);
				jTFDay.setBounds(395, 212, 38, 20);
				panel_1.add(jTFDay);
				tageLabel = new JLabel();
				tageLabel.setText("Tage");
				tageLabel.setBounds(439, 214, 44, 16);
				panel_1.add(tageLabel);
				speichertiefeLabel = new JLabel();
				speichertiefeLabel.setText("Speichertiefe:");
				speichertiefeLabel.setBounds(296, 214, 93, 16);
				panel_1.add(speichertiefeLabel);
				jTFHour = new MyTextField();
				jTFHour.setEditable(false);
				jTFHour.setBounds(478, 212, 26, 20);
				panel_1.add(jTFHour);
				stundenLabel = new JLabel();
				stundenLabel.setText("Stunden");
				stundenLabel.setBounds(510, 214, 66, 16);
				panel_1.add(stundenLabel);
				anzahlLabel = new JLabel();
				anzahlLabel.setText("Anzahl:");
				anzahlLabel.setBounds(296, 240, 77, 16);
				panel_1.add(anzahlLabel);
				jTFCount = new MyTextField();
				jTFCount.setEditable(false);
				jTFCount.setBounds(396, 238, 56, 20);
				panel_1.add(jTFCount);
	}

	@Override
	public void setInActive()
	{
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
		// Only the LP config is read; the computed memory-depth fields are updated when isReady
		// fires.
		ArrayList<BasicReader> readyListener=new ArrayList<BasicReader>();
		AD08LPConfigReader ad08LPConfigReader=new AD08LPConfigReader(device);
		readyListener.add(ad08LPConfigReader);
		BasicReader.startReader(this, this, this,readyListener);
		setInActive();
	}

	public void writeData() {
		// The message is given as a String array, which JOptionPane shows line by line. Any answer
		// other than Yes, including closing the dialog, does nothing.
		int action=JOptionPane.showConfirmDialog(this, new String[]{"Alle Daten des Speichers werden gelöscht.\r\nFortfahren?"},"Speicher löschen",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
		if(action==JOptionPane.YES_OPTION) {
			save();
			ArrayList<BasicReader> readyListener=new ArrayList<BasicReader>();
			AD08LPConfigWriter ad08LPConfigWriter=new AD08LPConfigWriter(device);
			readyListener.add(ad08LPConfigWriter);
			BasicReader.startReader(this, this, this,readyListener);
			setInActive();
			// This runs right after startReader returns and before setInActive's job has reported
			// back through isReady.
			ad08LPPanel.reloadTabPanel();
		}
	}

	public void writeStopPeriod() {
		save();
		ArrayList<BasicReader> readyListener=new ArrayList<BasicReader>();
		// true selects stopping; writeStartPeriod passes false to the same writer. Unlike
		// writeData, neither asks for confirmation.
		AD08StartMemoryWriter ad08StartMemoryWriter=new AD08StartMemoryWriter(device,true);
		readyListener.add(ad08StartMemoryWriter);
		BasicReader.startReader(this, this, this,readyListener);
		setInActive();
		ad08LPPanel.reloadTabPanel();
	}

	public void writeStartPeriod() {
		save();
		ArrayList<BasicReader> readyListener=new ArrayList<BasicReader>();
		// Unlike writeStopPeriod, starting does not reload the AD08LPPanel tab.
		AD08StartMemoryWriter ad08StartMemoryWriter=new AD08StartMemoryWriter(device,false);
		readyListener.add(ad08StartMemoryWriter);
		BasicReader.startReader(this, this, this,readyListener);
		setInActive();
	}

	public void writeDeletePeriod() {
		// The confirmation dialog is the same as in writeData, but this runs AD08DeleteWriter and
		// does not reload the tab panel.
		int action=JOptionPane.showConfirmDialog(this, new String[]{"Alle Daten des Speichers werden gelöscht.\r\nFortfahren?"},"Speicher löschen",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
		if(action==JOptionPane.YES_OPTION) {
			save();
			ArrayList<BasicReader> readyListener=new ArrayList<BasicReader>();
			AD08DeleteWriter ad08DeleteWriter=new AD08DeleteWriter(device);
			readyListener.add(ad08DeleteWriter);
			BasicReader.startReader(this, this, this,readyListener);
			setInActive();
		}
	}

	public void writeError(Object source, int errorMode, String s) {
		// The error text is ignored here, unlike in write; only the read button is re-enabled.
		setActive();
	}

	public void write(Object source, String s) {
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

	private class SchreibenButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent arg0) {
			writeData();
		}
	}

	private class JBStopPeriodActionListener implements ActionListener {
		public void actionPerformed(ActionEvent arg0) {
			writeStopPeriod();
		}
	}

	private class JBDelPeriodActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			writeDeletePeriod();
		}
	}

	private class JBStartPeriodActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			writeStartPeriod();
		}
	}

	public void isReady(Object src) {
		// Record count = (memory size + 2) / bytes per record, and records per day = 1440 /
		// (interval / 60). Example: a memory size of 16318 gives 16320; with 4 bytes per record
		// that is 4080 records. An interval of 900 gives 1440 / 15 = 96 records per day, so dayGes
		// = 42.5, shown as 42 days and 24 * 0.5 = 12 hours. The casts truncate rather than round.
		// A zero byte count makes the values infinite, and the int casts then yield
		// Integer.MAX_VALUE.
		setActive();
		LPConfig l=device.getLPConfig();
		double endAdresse=l.getMemorySize()+2L;
		double byteCount=l.getByteCount();
		double anzahl=endAdresse/byteCount;
		double intervall=device.getIntervallDauer();
		double dayGes=anzahl/((24*60)/(intervall/60));
		int day=(int)dayGes;
		double r=dayGes-day;
		int hour=(int)(24*r);
		jTFDay.setText(day+"");
		jTFHour.setText(hour+"");
		jTFCount.setText(((int)anzahl)+"");
	}

	public AD08LPPanel getAd08LPPanel() {
		return ad08LPPanel;
	}

	public void setAd08LPPanel(AD08LPPanel ad08LPPanel) {
		this.ad08LPPanel = ad08LPPanel;
	}
}
